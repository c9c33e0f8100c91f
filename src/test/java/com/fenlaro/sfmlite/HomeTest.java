/*
 * Opens the home screen in a signed-in state and checks what it shows and starts. This covers
 * location and today's call figures, the update prompt, redirects on a new day or when no day
 * action is set, the location poll across the screen's lifecycle, back-to-exit timing, and the
 * logout and upload menu items. Most tests go through openHome, which lets 1.5 s of scheduled work
 * run before asserting.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.app.AskAction;
import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.LoginActivity;
import com.fenlaro.sfmlite.app.NewSyncViewActivity;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, and the menu that starts the call-data upload and the logout. */
public class HomeTest extends AppTestBase {

    /**
     * actionType is handed to signIn. Idling 1.5 s lets work that the screen posts with a delay
     * run before the caller asserts.
     */
    private HomeActivity openHome(int actionType) {
        signIn(actionType);
        HomeActivity home = open(HomeActivity.class, null).get();
        idleFor(1500);
        return home;
    }

    private void addCallNow(String id, String type) {
        // Stores a not-yet-uploaded call for S1 at the current time, so it counts toward today's
        // figures.
        db().addOrder(db().getWritableDatabase(), id, "S1", 77.58, 12.93, 5f, "0", type, "visit", String.valueOf(System.currentTimeMillis()));
    }

    @Test
    public void showsTheLiveLocationAndTodaysCalls() {
        addCallNow("a", "1");
        addCallNow("b", "1");
        addCallNow("c", "1");
        addCallNow("d", "0");
        feedLocation(12.93, 77.58, 5f);
        HomeActivity home = openHome(1);

        assertEquals("Lat: 12.93 Long: 77.58", ((TextView) home.findViewById(R.id.txt_lat_long)).getText().toString());
        assertEquals("Accuracy : 5.0", ((TextView) home.findViewById(R.id.txt_accuracy)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_tcpc).getVisibility());
        // Four calls, three of them productive: 3 of 4 is 75%.
        assertEquals("TC : 4 / PC : 3 / Ratio : 75%", ((TextView) home.findViewById(R.id.tcpcp_text)).getText().toString());
    }

    @Test
    public void noCallsTodayHidesTheFigures() {
        HomeActivity home = openHome(1);
        // With no call today the figures row is gone, and without a fix the location line keeps
        // its placeholder.
        assertEquals(View.GONE, home.findViewById(R.id.layout_tcpc).getVisibility());
        assertEquals("Finding Location...", ((TextView) home.findViewById(R.id.txt_lat_long)).getText().toString());
    }

    @Test
    public void aNewerServerVersionPromptsAnUpdate() {
        // A stored server version of 2 counts as newer than the installed app; the next test shows
        // the installed version raises no prompt.
        SharedP.setAppVersion(app, 2);
        openHome(1);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Exactly one dialog is showing, so the prompt is not stacked.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals("For better experience new version is available. Please update app.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noPromptForTheInstalledVersion() {
        openHome(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onANewDaySignInOpensOnceTheLocationIsRead() {
        signIn(1);
        // Backdates the last sign-in by 24 hours so the screen sees a new day. The screen moves on
        // to sign-in only after the fed location is read.
        app.getSharedPreferences(SharedP.MySharedPref, 0).edit().putLong("lastlogindate", System.currentTimeMillis() - 86400000L).commit();
        feedLocation(12.93, 77.58, 5f);
        HomeActivity home = open(HomeActivity.class, null).get();
        idleFor(1500);

        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theLocationPollStopsWithTheScreenAndStartsAgainWithIt() {
        signIn(1);
        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        home.pause().stop();
        // polls tells whether a poll is pending on the screen's "h". Stopping the screen must
        // clear the poll, and restarting and resuming must post it again.
        assertFalse(polls(home.get(), "h"));
        home.restart().resume();
        assertTrue(polls(home.get(), "h"));
    }

    @Test
    public void storageDeniedIsNotAskedForAgainAndAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions denied, the screen must not keep asking for them.
        assertFalse(asksAgainWhenOnlyTheFirstIsGranted(openHome(1)));
    }

    @Test
    public void noActionYetTodayAsksForOne() {
        // Action type 0 means no action has been chosen yet today; it sends the user to AskAction
        // and closes home.
        HomeActivity home = openHome(0);
        assertEquals(AskAction.class.getName(), nextScreen());
        assertTrue(home.isFinishing());
    }

    @Test
    public void otherWorkTodayIsShown() {
        // Action type 3 shows the other-work toast.
        openHome(3);
        assertEquals("You are on Other Work Today.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExits() {
        HomeActivity home = openHome(1);
        // The first back press only arms the exit; a second press soon after closes the screen.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceSlowlyStays() {
        HomeActivity home = openHome(1);
        home.onBackPressed();
        // A 2.5 s gap between presses is past that window, so the screen stays open.
        idleFor(2500);
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutSendsTheLocationAndStartsTheLogoutSync() {
        feedLocation(12.93, 77.58, 5f);
        HomeActivity home = openHome(1);
        shadowOf(home).clickMenuItem(R.id.log_out);
        // Waits until the Logout request reaches the server and the app has signed out, then
        // expects the sync screen to have been started with action logout.
        JsonObject logout = awaitCall("Logout");
        await(() -> !SharedP.getIsLoggedIn(app));

        assertEquals("1", logout.get("Empid").getAsString());
        assertEquals(12.93, logout.get("latitude").getAsDouble(), 1e-9);
        Intent sync = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSyncViewActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("logout", sync.getStringExtra("action"));
    }

    @Test
    public void logoutNeedsALocation() {
        HomeActivity home = openHome(1);
        // Without a fix, logout stops at a toast and the user stays signed in.
        shadowOf(home).clickMenuItem(R.id.log_out);

        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedP.getIsLoggedIn(app));
    }

    @Test
    public void uploadMenuOffersTheRanges() {
        HomeActivity home = openHome(1);
        shadowOf(home).clickMenuItem(R.id.sync_data);
        AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
        // The range dialog lists six choices; position 2 maps to sevenday.
        assertEquals(6, ranges.getListView().getCount());
        shadowOf(ranges.getListView()).performItemClick(2);

        Intent sync = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSyncViewActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("sevenday", sync.getStringExtra("action"));
    }
}
