/*
 * Tests recording a shop call. A signed-in user picks a shop from a beat's dialog, and the call
 * screen checks the type, the details and a location fix before it stores the call. Each test sets
 * the chosen shop through InfoOrder's static fields before opening the screen, because the screen
 * reads them when it opens. A stored call is expected to be pending (status "0") and to carry the
 * fed coordinates into the upload JSON. It should also send the user home with the screens above
 * cleared and leave exactly one sync job scheduled.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.adapter.InfoOrder;
import com.fenlaro.sfmlite.app.BeatsListActivity;
import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.SaveCallActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Pick a beat and one of its shops, then record the call at the current location. */
public class RecordCallTest extends AppTestBase {

    /**
     * Signs in as employee 1 and stores beat B1 with shops S1 and S2, so the beat list has one row
     * and its shop dialog two.
     */
    @Before
    public void storeABeatWithShops() {
        signIn(1);
        SQLiteDatabase database = db().getWritableDatabase();
        db().addBeats(database, "B1", "Jayanagar Market", 1, 1000);
        db().addShop(database, "S1", "Lakshmi Stores", "4th Block", "560011", "9800000001", "", null, null, "B1", 12.925, 77.583, "Retail", "1", 1);
        db().addShop(database, "S2", "Jayanagar Medicals", "9th Main", "560041", "9800000002", "", null, null, "B1", 12.929, 77.580, "Retail", "2", 1);
    }

    /**
     * Sets the shop as the beat dialog would. It can also feed a 12.93, 77.58 fix with 5 m
     * accuracy before the screen opens, then runs the looper for 1500 ms so the screen can take
     * the fix.
     */
    private SaveCallActivity openForShop(boolean withFix) {
        InfoOrder.mShopId = "S2";
        InfoOrder.mShopName = "Jayanagar Medicals";
        if (withFix) {
            feedLocation(12.93, 77.58, 5f);
        }
        SaveCallActivity save = open(SaveCallActivity.class, null).get();
        idleFor(1500);
        return save;
    }

    /**
     * Spinner position 0 counts as no type chosen; the short idle lets the selection settle before
     * Done is pressed.
     */
    private void fill(SaveCallActivity save, int type, String details) {
        ((Spinner) save.findViewById(R.id.spinner_call_type)).setSelection(type);
        ((EditText) save.findViewById(R.id.et_details)).setText(details);
        idleFor(100);
        save.findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void choosingAShopOfABeatOpensTheCallScreenForIt() {
        Intent order = new Intent(app, BeatsListActivity.class).putExtra("typeAction", "order");
        BeatsListActivity beats = open(BeatsListActivity.class, order).get();
        assertEquals("Select Beats", beats.getTitle().toString());
        ListView list = beats.findViewById(R.id.listview_beats);
        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog shops = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, shops.getListView().getCount());
        // Item 1 is the second shop stored, S2.
        shadowOf(shops.getListView()).performItemClick(1);

        assertEquals(SaveCallActivity.class.getName(), nextScreen());
        assertEquals("S2", InfoOrder.mShopId);
        SaveCallActivity save = open(SaveCallActivity.class, null).get();
        assertEquals("Jayanagar Medicals", ((TextView) save.findViewById(R.id.tv_shop_name)).getText().toString());
    }

    @Test
    public void aProductiveCallIsStoredAndSyncScheduled() throws Exception {
        SaveCallActivity save = openForShop(true);
        fill(save, 2, "Ordered 10 packs");

        assertEquals("Order Added Successfully", ShadowToast.getTextOfLatestToast());
        HashMap<String, String> call = db().getAllOrder().get(0);
        assertEquals("S2", call.get("order_shop_id"));
        // Spinner position 2 is stored as type "1", so the stored value is not the spinner index.
        assertEquals("1", call.get("order_type"));
        assertEquals("Ordered 10 packs", call.get("order_reason"));
        assertEquals("0", call.get("order_status"));
        // uploadOrder builds the JSON a sync would send; the pending call must carry the fix fed
        // in openForShop.
        JSONObject sent = db().uploadOrder(app).getJSONArray("order").getJSONObject(0);
        assertEquals(12.93, sent.getDouble("latitude"), 1e-9);
        assertEquals(77.58, sent.getDouble("longitude"), 1e-9);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes home replace the screens above it instead of stacking a new copy.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // One pending job shows the save scheduled a sync, and only once.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void aCallNeedsATypeAndDetails() {
        SaveCallActivity save = openForShop(true);
        fill(save, 0, "Ordered 10 packs");
        assertEquals("Please Select Type", ShadowToast.getTextOfLatestToast());
        // Details of only spaces count as empty.
        fill(save, 1, "  ");
        assertEquals("Please enter detail", ShadowToast.getTextOfLatestToast());
        assertTrue(db().getAllOrder().isEmpty());
    }

    @Test
    public void theLocationPollEndsWithTheScreen() {
        // Only the name is set; the fix does not matter here. After destroy, polls must report
        // false for the screen's handler field, so no location poll outlives the screen.
        InfoOrder.mShopName = "Jayanagar Medicals";
        ActivityController<SaveCallActivity> save = open(SaveCallActivity.class, null);
        idleFor(1500);
        save.pause().stop().destroy();
        assertFalse(polls(save.get(), "handler"));
    }

    @Test
    public void writeStorageDeniedIsNotAskedForAgainAndAgain() {
        // Both storage permissions are denied, so the screen asks for them; the helper then checks
        // it does not keep asking when only the first is granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(asksAgainWhenOnlyTheFirstIsGranted(openForShop(true)));
    }

    @Test
    public void aCallWaitsForALocation() {
        // No fix is fed, so the screen has no location to store.
        SaveCallActivity noFix = openForShop(false);
        fill(noFix, 1, "Shop closed");
        // The snackbar appears after the click returns, so the test waits for its text view before
        // reading it.
        await(() -> noFix.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = noFix.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Wait While Getting Location", snackbar.getText().toString());
        assertTrue(db().getAllOrder().isEmpty());
    }
}
