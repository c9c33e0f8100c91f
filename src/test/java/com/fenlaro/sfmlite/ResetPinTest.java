/*
 * Tests the PIN reset screen for employee E200, whose old PIN the tests expect to be 1111. A valid
 * change marks the user signed in and opens home. Empty or mismatched fields are refused before
 * any request is sent. A wrong old PIN marks the old-PIN field and toasts the server's message.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.ResetPasswordActivity;
import com.fenlaro.sfmlite.appUtils.SharedP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reset the PIN after a sign-in that asked for it. */
public class ResetPinTest extends AppTestBase {
    private ResetPasswordActivity reset;

    /**
     * The screen reads the employee code and id from SharedP, so both are set before it opens.
     */
    @Before
    public void openAsE200() {
        SharedP.setEmployeeCode(app, "E200");
        SharedP.setEmployeeId(app, "2");
        reset = open(ResetPasswordActivity.class, null).get();
    }

    private EditText field(int id) {
        return reset.findViewById(id);
    }

    /**
     * Fills old, new and confirm in that order and presses Done.
     */
    private void submit(String oldPin, String newPin, String confirm) {
        field(R.id.old_password).setText(oldPin);
        field(R.id.password).setText(newPin);
        field(R.id.confirm_pwd).setText(confirm);
        reset.findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void newPinIsStoredAndHomeOpens() {
        submit("1111", "2468", "2468");
        // The reset answers asynchronously and then sets the signed-in flag, so the test waits on
        // that flag.
        await(() -> SharedP.getIsLoggedIn(app));

        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertEquals("2468", received("Reset_pin").get("Newpin").getAsString());
        // the server now takes the new PIN as the old one
        SharedP.setIsLoggedIn(app, false);
        submit("2468", "1357", "1357");
        assertTrue(await(() -> SharedP.getIsLoggedIn(app)));
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefused() {
        submit("", "2468", "2468");
        assertEquals("Please Enter Old Password", field(R.id.old_password).getError().toString());
        submit("1111", "2468", "");
        assertEquals("Please Enter Confirm Password", field(R.id.confirm_pwd).getError().toString());
        submit("1111", "2468", "2469");
        assertEquals("Password Not Match!!", field(R.id.confirm_pwd).getError().toString());
        // None of the three refusals reaches the server.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void aWrongOldPinMarksTheOldPinField() {
        submit("0000", "2468", "2468");
        // The error is set only when the server's reply arrives.
        await(() -> field(R.id.old_password).getError() != null);

        assertEquals("Your Old Pin Is Invalid", field(R.id.old_password).getError().toString());
        assertEquals("Your Pin is Invalid", ShadowToast.getTextOfLatestToast());
        // A failed reset opens no next screen.
        assertNull(nextScreen());
    }
}
