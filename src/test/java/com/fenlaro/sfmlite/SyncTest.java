/*
 * Tests the sync paths. NewSyncViewActivity starts NewSyncService, which uploads local records and
 * then runs the downloads, posting progress to the screen. The logout sync sends only what is
 * pending. SyncDataJobService, scheduled by Scheduling, uploads and downloads from a job. ShowSync
 * shows a done or error icon per step. After a full upload, each of the four upload queries
 * returns null, so nothing is left to send.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlaro.sfmlite.app.NewSyncViewActivity;
import com.fenlaro.sfmlite.app.ShowSync;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.host.AppHost;
import com.fenlaro.sfmlite.newService.NewSyncService;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The upload screen and its service, the logout sync, the background job, ShowSync. */
public class SyncTest extends AppTestBase {

    /**
     * Each test starts with new beat NB, new shop NS, a call with id "sent" already uploaded an
     * hour ago, a call with id "pending" from a minute ago, and one stored location.
     */
    @Before
    public void storeLocalRecords() {
        signIn(1);
        SQLiteDatabase database = db().getWritableDatabase();
        long now = System.currentTimeMillis();
        db().addBeats(database, "NB", "New Beat", 0, 1000);
        db().addShop(database, "NS", "New Shop", "1st Cross", "560011", "9800000009", "", null, null, "NB", 12.9, 77.5, "Retail", "1", 0);
        db().addOrder(database, "sent", "S1", 77.5, 12.9, 5f, "1", "1", "already uploaded", String.valueOf(now - 3600000));
        db().addOrder(database, "pending", "NS", 77.5, 12.9, 5f, "0", "1", "ordered 5 packs", String.valueOf(now - 60000));
        db().addLocation(database, 77.5, 12.9, 6f);
    }

    /**
     * Collects, in arrival order, the action of every upload_all_data call, holding the server's
     * lock while reading its list.
     */
    private List<String> uploadedActions() {
        List<String> actions = new ArrayList<>();
        synchronized (server) {
            for (JsonObject call : server.received) {
                if (call.get("name").getAsString().equals("upload_all_data")) {
                    actions.add(call.getAsJsonObject("data").get("action").getAsString());
                }
            }
        }
        return actions;
    }

    /**
     * Kept so that a test can start the same service instance a second time.
     */
    private ServiceController<NewSyncService> syncService;

    /**
     * Counts received calls with one name, to tell a second run from the first.
     */
    private int calls(String name) {
        synchronized (server) {
            return (int) server.received.stream().filter(call -> call.get("name").getAsString().equals(name)).count();
        }
    }

    /**
     * Opens the screen with the action and checks it started NewSyncService. The test then creates
     * and starts that service itself, since Robolectric only records started services. Finally it
     * waits for "Sync Completed".
     */
    private NewSyncViewActivity runSync(String action) {
        NewSyncViewActivity screen = open(NewSyncViewActivity.class,
                new Intent(app, NewSyncViewActivity.class).putExtra("action", action)).get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NewSyncService.class.getName(), service.getComponent().getClassName());
        syncService = Robolectric.buildService(NewSyncService.class, service).create().startCommand(0, 1);
        TextView progress = screen.findViewById(R.id.progressInfo);
        assertTrue(await(() -> progress.getText().toString().equals("Sync Completed")));
        return screen;
    }

    @Test
    public void uploadSendsEachRecordThenRunsTheDownloads() {
        runSync("sync_all");

        // The sync_all order is both calls, then the location, then the shop, then the beat.
        assertEquals(List.of("save_order", "save_order", "save_location", "save_shop", "save_beats"), uploadedActions());
        for (String step : new String[]{"get_target", "get_state", "get_headquarter", "get_district", "get_town", "get_bits",
                "get_product_type", "get_product_brand", "get_product", "get_dealer", "get_shop_category", "get_shop",
                "get_reason", "get_order", "get_order_details"}) {
            assertTrue(step, received(step) != null);
        }
        assertNull(db().uploadOrder(app));
        assertNull(db().uploadShop(app));
        assertNull(db().uploadBits(app));
        assertNull(db().uploadLocation(app));
        // These counts and the target "50-3" come from the download replies.
        assertEquals(2, db().getStateData().size());
        assertEquals(2, db().getShopData("B1").size());
        assertEquals("50-3", SharedP.getTarget(app));
    }

    @Test
    public void aSecondStartOfTheSyncServiceRunsTheDownloadsAgain() {
        TextView progress = runSync("sync_all").findViewById(R.id.progressInfo);
        // The text is cleared so that the second "Sync Completed" can be told from the first.
        progress.setText("");
        // Start id 2 on the same instance must run the downloads again, giving two
        // get_order_details calls.
        syncService.startCommand(0, 2);
        assertTrue(await(() -> progress.getText().toString().equals("Sync Completed")));
        assertEquals(2, calls("get_order_details"));
    }

    @Test
    public void locationsStayStoredWhenTheServiceIsDown() throws Exception {
        // With the server stopped, the upload fails, and the one location must remain stored.
        server.stop();
        runSync("sync_all");
        assertEquals(1, db().uploadLocation(app).getJSONArray("Location").length());
    }

    @Test
    public void aClosedSyncScreenNoLongerTakesProgress() {
        // Opened without an action and destroyed before the broadcast.
        ActivityController<NewSyncViewActivity> screen = open(NewSyncViewActivity.class, new Intent(app, NewSyncViewActivity.class));
        TextView progress = screen.get().findViewById(R.id.progressInfo);
        String shown = progress.getText().toString();
        screen.pause().stop().destroy();
        // On a live screen this "ProgressUpdate" would set the text; after destroy the text must
        // stay unchanged.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ProgressUpdate").putExtra("progressInfo", "Sync Completed").putExtra("json", ""));
        idle();
        assertEquals(shown, progress.getText().toString());
    }

    @Test
    public void theLogoutSyncUploadsOnlyWhatIsPending() {
        runSync("logout");
        assertEquals(List.of("save_order", "save_location", "save_shop", "save_beats"), uploadedActions());
        // The logout upload carries only the pending call's id.
        assertEquals("pending", received("upload_all_data").get("call_id").getAsString());
    }

    @Test
    public void theScheduledJobDownloadsAndUploads() {
        // Job id 1 is the id under which scheduleDataSync is expected to register the job.
        Scheduling.scheduleDataSync(app);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(SyncDataJobService.class.getName(), job.getService().getClassName());
        SyncDataJobService service = Robolectric.buildService(SyncDataJobService.class).create().get();
        // Calls onStartJob directly with null parameters instead of going through JobScheduler.
        service.onStartJob((android.app.job.JobParameters) null);

        // Waits until all four upload queries are empty, then expects the job to report itself
        // finished.
        assertTrue(await(() -> db().uploadOrder(app) == null && db().uploadShop(app) == null
                && db().uploadBits(app) == null && db().uploadLocation(app) == null));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals("pending", received("add_order").getAsJsonArray("order").get(0).getAsJsonObject().get("call_id").getAsString());
        assertEquals("NB", received("add_bit").getAsJsonArray("bits").get(0).getAsJsonObject().get("bit_code").getAsString());
        // Downloads land apart from the uploads, so the test waits for them separately.
        assertTrue(await(() -> db().getShopData("B2").size() == 1 && db().getStateData().size() == 2));
    }

    @Test
    public void theScheduledJobCanRunAgainOnTheSameService() {
        SyncDataJobService service = Robolectric.buildService(SyncDataJobService.class).create().get();
        service.onStartJob((android.app.job.JobParameters) null);
        await(() -> db().uploadOrder(app) == null);
        // A second start on the same instance must run again, making get_state arrive twice.
        service.onStartJob((android.app.job.JobParameters) null);
        assertTrue(await(() -> calls("get_state") == 2));
    }

    @Test
    public void theScheduledJobSendsEachUploadOnceWhenTheServiceConfirmsNone() throws Exception {
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        HttpServer unconfirming = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unconfirming.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // The reply confirms no call, shop or beat id, so nothing is marked uploaded, yet each
            // upload must be sent only once.
            byte[] reply = "{\"error\":false,\"success_call_id\":[],\"shop_code\":[],\"bit_code\":[]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        unconfirming.start();
        // Points the app at this server for this test only.
        SharedP.FINAL_BASE_URL = "http://127.0.0.1:" + unconfirming.getAddress().getPort() + "/";
        try {
            Robolectric.buildService(SyncDataJobService.class).create().get().onStartJob((android.app.job.JobParameters) null);
            // After 12 requests arrive, the looper runs 2 s more so that any repeated upload has
            // time to show up.
            await(() -> paths.size() >= 12);
            AppHost.runUntil(() -> false, 2000);
            assertEquals(1, Collections.frequency(paths, "/add_order"));
            assertEquals(1, Collections.frequency(paths, "/add_shop_details"));
        } finally {
            unconfirming.stop(0);
        }
    }

    /** Opens ShowSync and waits until every step's icon is shown; each must be that icon, with no spinner left. */
    private void showSyncEndsWith(int drawable) {
        ShowSync screen = open(ShowSync.class, null).get();
        int[] icons = {R.id.img_state, R.id.img_hq, R.id.img_district, R.id.img_town, R.id.img_category, R.id.img_beats,
                R.id.img_retailer, R.id.img_order, R.id.img_up_beats, R.id.img_up_retailer, R.id.img_up_order, R.id.img_up_location};
        assertTrue(await(() -> {
            for (int icon : icons) {
                if (screen.findViewById(icon).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        }));
        for (int icon : icons) {
            assertEquals(drawable, shadowOf(((ImageView) screen.findViewById(icon)).getDrawable()).getCreatedFromResId());
        }
        // A spinner still shown would mean a step never reported its end.
        for (ProgressBar spinner : findAll(screen.getWindow().getDecorView(), ProgressBar.class)) {
            assertFalse(spinner.isShown());
        }
    }

    @Test
    public void showSyncMarksEachStepDone() {
        showSyncEndsWith(R.drawable.ic_done);
        assertNull(db().uploadLocation(app));
        // The downloads give B1's two shops plus one shop in B2.
        assertEquals(3, db().getShopData("B1").size() + db().getShopData("B2").size());
        assertEquals(1, received("get_app_version").get("app_version").getAsInt());
        assertEquals("NS", received("add_shop_details").getAsJsonArray("shop").get(0).getAsJsonObject().get("Shopcode").getAsString());
    }

    @Test
    public void aFirstShowSyncWithNothingStoredMarksEachStepDone() {
        SQLiteDatabase database = db().getWritableDatabase();
        // Empties the local tables, so there is nothing to upload, yet every upload step must
        // still end done.
        for (String table : new String[]{"bits", "shop", "orders", "location"}) {
            database.delete(table, null, null);
        }
        showSyncEndsWith(R.drawable.ic_done);
    }

    @Test
    public void showSyncMarksEachStepFailedWhenTheServiceIsDown() {
        // With the server down, every step, upload or download, must end on the error icon.
        server.stop();
        showSyncEndsWith(R.drawable.ic_error);
    }
}
