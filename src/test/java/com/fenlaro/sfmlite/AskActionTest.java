/*
 * Tests AskAction, the screen where a signed-in user picks today's action. Each test signs in with
 * action type 0 and may feed a GPS fix through SyncLocationService. It then opens the screen and
 * lets 1.5 seconds of device time pass so the screen's one-second location poll runs. A tap is
 * judged by the LoginAction call the web service receives, the action type stored in SharedP and
 * the next screen started.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.app.AskAction;
import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.LoginActivity;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's action, each sent with the current location. */
public class AskActionTest extends AppTestBase {
    private AskAction ask;

    @Before
    public void signInForToday() {
        // Action type 0 is stored first, so a later stored type of 1, 2 or 5 can only come from
        // the tap under test.
        signIn(0);
    }

    private void openWithAFix() {
        // The fix is fed before the screen opens, so SyncLocationService's static coordinates
        // already hold it when the first poll reads them.
        feedLocation(12.93, 77.58, 5f);
        ask = open(AskAction.class, null).get();
        // 1500 ms covers one poll at the one-second mark, so the screen has picked up the fix
        // before any tap.
        idleFor(1500);
    }

    @Test
    public void noActionWithoutALocation() {
        // No fix is fed, and the base setup reset the static coordinates to null, so the tap finds
        // no location and nothing may reach the web service.
        ask = open(AskAction.class, null).get();
        idleFor(1500);
        ask.findViewById(R.id.layout_solo_call).performClick();

        assertEquals("No location found", ShadowToast.getTextOfLatestToast());
        assertNull(received("LoginAction"));
    }

    private AlertDialog awaitDialog() {
        // Polls until an AlertDialog is actually showing, since the tap's dialog may appear only
        // after later looper work.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JsonObject awaitActionAndHome(int type) {
        // The stored action type is the signal that the call finished; only then are the next
        // screen and the received data checked.
        await(() -> SharedP.getActionType(app) == type);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        return received("LoginAction");
    }

    @Test
    public void soloCallIsSentWithTheLocation() {
        openWithAFix();
        ask.findViewById(R.id.layout_solo_call).performClick();

        JsonObject action = awaitActionAndHome(1);
        assertEquals(1, action.get("ActionType").getAsInt());
        assertEquals(12.93, action.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.58, action.get("longitude").getAsDouble(), 1e-9);
        // A solo call must carry no JoinEmpID; only the joint call adds it.
        assertFalse(action.has("JoinEmpID"));
    }

    @Test
    public void jointCallIsSentWithTheChosenEmployee() {
        openWithAFix();
        ask.findViewById(R.id.layout_joint_call).performClick();
        AlertDialog dialog = awaitDialog();
        Spinner employees = find(dialog.getWindow().getDecorView(), Spinner.class);
        // The spinner holds two entries, and position 1 is the one whose id the web service must
        // receive as JoinEmpID "3".
        assertEquals(2, employees.getCount());
        employees.setSelection(1);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject action = awaitActionAndHome(2);
        assertEquals("3", action.get("JoinEmpID").getAsString());
    }

    @Test
    public void absentNeedsAReason() {
        openWithAFix();
        ask.findViewById(R.id.layout_absent).performClick();
        AlertDialog dialog = awaitDialog();
        EditText reason = find(dialog.getWindow().getDecorView(), EditText.class);
        // Pressing the positive button with an empty reason must set the EditText error and keep
        // the dialog open instead of sending.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please Enter Reason", reason.getError().toString());
        assertTrue(dialog.isShowing());

        reason.setText("Fever");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Absent is action type 5, and the typed text travels as Remarks.
        assertEquals("Fever", awaitActionAndHome(5).get("Remarks").getAsString());
    }

    @Test
    public void theLocationPollStopsWithTheScreenAndStartsAgainWithIt() {
        ActivityController<AskAction> screen = open(AskAction.class, null);
        idleFor(1500);
        // After stop, the handler field "h" must have no posted poll left; restart and resume must
        // post it again.
        screen.pause().stop();
        assertFalse(polls(screen.get(), "h"));
        screen.restart().resume();
        assertTrue(polls(screen.get(), "h"));
    }

    @Test
    public void logoutReturnsToSignIn() {
        openWithAFix();
        // Logout clears the signed-in flag, starts LoginActivity and finishes this screen.
        ask.findViewById(R.id.logout).performClick();

        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertFalse(SharedP.getIsLoggedIn(app));
        assertTrue(ask.isFinishing());
    }
}
