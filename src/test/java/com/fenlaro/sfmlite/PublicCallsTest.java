/*
 * Calls entry points that other code invokes directly: the banner dialog, the Retrofit sign-in
 * request1, the order post from SaveCallActivity, and the database export. It also calls
 * VolleyHelper.request, whose callback gets an error object when a call fails. Replies arrive
 * asynchronously, so each test waits on the reply or on the request the test server records.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.SaveCallActivity;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.ImageDialogue;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

/** The calls other code makes directly, and the error reply VolleyHelper hands back. */
public class PublicCallsTest extends AppTestBase {

    @Test
    public void theBannerDialogShows() {
        signIn(1);
        ImageDialogue.showDialogue(open(HomeActivity.class, null).get());
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        // find picks a TextView from the dialog's view tree, and the test expects it to read SFM
        // Lite.
        assertTrue(find(banner.getWindow().getDecorView(), TextView.class).getText().toString().equals("SFM Lite"));
    }

    @Test
    public void request1SignsInThroughRetrofit() throws Exception {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // The test server answers E200 with pin status 1 and employee id 2.
        VolleyHelper.request1(app, new JSONObject().put("Empcode", "E200").put("Pin", "1111"), reply::set);
        await(() -> reply.get() != null);

        assertEquals("1", reply.get().getString("pin_status"));
        assertEquals("2", reply.get().getString("Employee_id"));
    }

    @Test
    public void request1ShowsNotFoundForAMissingService() throws Exception {
        // Rewriting the base URL's path points request1 at an address the server answers with 404,
        // and request1 reports it as a toast.
        SharedP.FINAL_BASE_URL = server.baseUrl().replace("/index.php/", "/moved/");
        VolleyHelper.request1(app, new JSONObject().put("Empcode", "E100"), result -> { });
        // a late reply of an earlier test's call may toast first
        await(() -> "Requested service not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Requested service not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOrderPostsTheCall() throws Exception {
        JSONObject call = new JSONObject().put("call_id", "R1").put("shop_id", "S1").put("latitude", "12.9").put("longitude", "77.5")
                .put("accuracy", "5").put("order_reason", "via retrofit").put("order_type", "1").put("time", "1765000000000");
        SaveCallActivity.addOrder(app, new JSONObject().put("Empid", "1").put("order", new JSONArray().put(call)));

        // Waits for the server to receive add_order and checks the call id that was sent.
        assertEquals("R1", awaitCall("add_order").getAsJsonArray("order").get(0).getAsJsonObject().get("call_id").getAsString());
    }

    @Test
    public void exportDbCopiesTheDatabaseToDownloads() throws Exception {
        // Writes a row first so the database file exists on disk.
        db().addLocation(db().getWritableDatabase(), 77.5, 12.9, 5f);
        // as on a phone, /data/data/<package> of the data partition is the app's data folder
        Path appData = new File(Environment.getDataDirectory(), "data/" + app.getPackageName()).toPath();
        Files.createDirectories(appData.getParent());
        Files.deleteIfExists(appData);
        // Replaces whatever sits at that path with a link to Robolectric's data directory, so
        // exportDB finds the database there.
        Files.createSymbolicLink(appData, app.getDataDir().toPath());
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        DBHelper.exportDB(app);

        File[] backups = downloads.listFiles();
        assertEquals(1, backups.length);
        // Exactly one backup, the same size as the database, lands in Download.
        assertEquals(app.getDatabasePath(DBHelper.DATABASE_NAME).length(), backups[0].length());
    }

    private JSONObject volleyReply(String url) throws Exception {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // Method 1 is Volley's POST; the callback's argument is kept for the waiting caller.
        VolleyHelper.request(app, 1, url, new JSONObject().put("Empid", "1"), reply::set);
        await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void volleyHandsBackAnErrorReplyForAnyFailure() throws Exception {
        JSONObject missing = volleyReply(server.baseUrl().replace("/index.php/", "/moved/") + "get_state");
        assertTrue(missing.getBoolean("error"));
        // A 404 reply becomes error true, with the status code in msg.
        assertEquals("Network Error: 404", missing.getString("msg"));

        int closedPort;
        // Port 0 asks the system for a free port. Closing the socket leaves nothing listening
        // there, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject unreachable = volleyReply("http://127.0.0.1:" + closedPort + "/get_state");
        // A refused connection names the Volley error class instead of a status code.
        assertEquals("Network Error: NoConnectionError", unreachable.getString("msg"));
    }
}
