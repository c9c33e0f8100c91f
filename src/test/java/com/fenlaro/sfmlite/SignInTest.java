/*
 * Tests the sign-in screen. Valid credentials store the employee and open home. A PIN still to
 * reset opens the reset screen without signing in. A wrong PIN or unknown code shows the server's
 * message, and empty fields are flagged one at a time. With location off, the user is sent to
 * location settings before any request. The forgot-PIN overlay sends the typed code and closes
 * only on success. E100 with 1234 is the sign-in these tests expect the web service to accept.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.LoginActivity;
import com.fenlaro.sfmlite.app.ResetPasswordActivity;
import com.fenlaro.sfmlite.appUtils.SharedP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign in, and the forgot-PIN overlay. */
public class SignInTest extends AppTestBase {

    /**
     * Opens a fresh screen, types the code and PIN and taps Sign In; the reply comes later, so
     * callers wait for its outcome.
     */
    private LoginActivity signInWith(String code, String pin) {
        LoginActivity login = open(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.emp_code)).setText(code);
        ((EditText) login.findViewById(R.id.password)).setText(pin);
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    @Test
    public void signInOpensHomeAndRemembersTheDay() {
        signInWith("E100", "1234");
        // The signed-in flag is set only once the reply is handled, so the checks wait for it.
        await(() -> SharedP.getIsLoggedIn(app));

        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertEquals("1", SharedP.getEmployeeId(app));
        assertEquals("E100", SharedP.getEmployeeCode(app));
        assertEquals(0, (int) SharedP.getActionType(app));
        // The PIN goes out under the key "Pin" of the Login_V2 call.
        assertEquals("1234", awaitCall("Login_V2").get("Pin").getAsString());
    }

    @Test
    public void storageDeniedAtSignInIsNotAskedForAgainAndAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = signInWith("E100", "1234");
        // The permission request follows the sign-in call, so the test waits until one is
        // recorded.
        assertTrue(await(() -> shadowOf(login).getLastRequestedPermission() != null));

        assertFalse(asksAgainWhenOnlyTheFirstIsGranted(login));
        // Without the permissions, the screen stays open instead of finishing.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aPinStillToResetOpensResetPassword() {
        signInWith("E200", "1111");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(ResetPasswordActivity.class.getName(), nextScreen());
        // A pending reset means the user is not yet counted as signed in.
        assertFalse(SharedP.getIsLoggedIn(app));
    }

    @Test
    public void aWrongPinShowsTheServersMessage() {
        signInWith("E100", "9999");
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid Employee Code or PIN", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
    }

    @Test
    public void emptyFieldsAreMarkedOneAtATime() {
        LoginActivity login = signInWith("", "");
        assertEquals("Please Enter Employee Code", ((EditText) login.findViewById(R.id.emp_code)).getError().toString());
        // Only the first empty field gets an error; the PIN is checked once a code is present.
        assertNull(((EditText) login.findViewById(R.id.password)).getError());

        ((EditText) login.findViewById(R.id.emp_code)).setText("E100");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals("Please Enter Password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // Neither refusal sends a request.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void signedInTodayGoesStraightHome() {
        // Marks employee 1 as signed in today, so the sign-in screen should skip its form.
        signIn(1);
        // a screen that finishes in onCreate is never resumed
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();

        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(login.isFinishing());
    }

    @Test
    public void locationOffOffersTheLocationSettingsInsteadOfSigningIn() {
        // With both GPS and network disabled, no provider can give a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        signInWith("E100", "1234");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The settings screen opens without any request reaching the server.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void forgotPinSendsTheCodeAndClosesTheOverlay() {
        LoginActivity login = open(LoginActivity.class, null).get();
        // Forgot opens an overlay inside the same screen, not a new activity.
        login.findViewById(R.id.btn_forgot).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.mForgot_layout).getVisibility());
        ((EditText) login.findViewById(R.id.emp_id)).setText("E300");
        login.findViewById(R.id.btn_done).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("E300", received("forgot_pin").get("Empcode").getAsString());
        assertEquals(View.GONE, login.findViewById(R.id.mForgot_layout).getVisibility());
        assertEquals("Your Request Successfully Submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPinForAnUnknownCodeShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class, null).get();
        login.findViewById(R.id.btn_forgot).performClick();
        ((EditText) login.findViewById(R.id.emp_id)).setText("Z-777");
        login.findViewById(R.id.btn_done).performClick();
        // The test waits for both the request and the hidden progress bar, because the bar hides
        // only after the reply is handled.
        assertTrue(await(() -> received("forgot_pin") != null && login.findViewById(R.id.progress_bar).getVisibility() == View.GONE));

        // After a failure, the overlay stays open so the code can be corrected.
        assertEquals(View.VISIBLE, login.findViewById(R.id.mForgot_layout).getVisibility());
        assertEquals("Employee Code not found", ShadowToast.getTextOfLatestToast());
    }
}
