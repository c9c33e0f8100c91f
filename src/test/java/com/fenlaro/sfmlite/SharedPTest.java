/*
 * Checks that the signed-in flag holds only on the calendar day of the last sign-in, and that
 * clearing the flag works on that same day too.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlaro.sfmlite.appUtils.SharedP;

import org.junit.Test;

/** A sign-in counts for the calendar day it was made on. */
public class SharedPTest extends AppTestBase {

    @Test
    public void aSignInCountsOnlyOnItsDay() {
        assertFalse(SharedP.getIsLoggedIn(app));
        SharedP.setIsLoggedIn(app, true);
        assertTrue(SharedP.isSameDay(app));
        assertTrue(SharedP.getIsLoggedIn(app));

        // Backdates "lastlogindate" by 86400000 ms, one day, writing straight to the preferences
        // file, so both checks must turn false.
        app.getSharedPreferences(SharedP.MySharedPref, Context.MODE_PRIVATE).edit()
                .putLong("lastlogindate", System.currentTimeMillis() - 86400000L).commit();
        assertFalse(SharedP.isSameDay(app));
        assertFalse(SharedP.getIsLoggedIn(app));

        SharedP.setIsLoggedIn(app, true);
        SharedP.setIsLoggedIn(app, false);
        assertFalse(SharedP.getIsLoggedIn(app));
    }
}
