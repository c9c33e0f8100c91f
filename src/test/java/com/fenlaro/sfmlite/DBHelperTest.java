/*
 * Writes calls, shops, beats and locations straight through DBHelper and checks what its query
 * methods return. The tests cover which rows each upload list picks by time window or status,
 * one-row paging, today's call figures, the delete rule for calls, and how re-adding a beat or
 * shop changes it. Every test signs in first, then shares one writable database and the single now
 * taken in openDatabase.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.model.TCPCCall;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on in DBHelper: upload lists, time windows, paging, figures, deletes, upserts. */
public class DBHelperTest extends AppTestBase {
    /**
     * One hour in milliseconds; each call's age below is a multiple of it.
     */
    private static final long HOUR = 3600000;
    private DBHelper helper;
    private SQLiteDatabase database;
    private long now;

    @Before
    public void openDatabase() {
        signIn(1);
        helper = db();
        database = helper.getWritableDatabase();
        now = System.currentTimeMillis();
    }

    /**
     * Stores a call for shop S1. Status 1 counts as uploaded and 0 as not yet; type 1 is
     * productive, 0 is zero and 9 is deleted.
     */
    private void call(String id, String type, String status, long time) {
        helper.addOrder(database, id, "S1", 77.5, 12.9, 5f, status, type, "visit", String.valueOf(time));
    }

    /**
     * Stores a shop in beat B1. The upload lists pick shops with status 0 and skip those with
     * status 1.
     */
    private void shop(String id, String name, int status) {
        helper.addShop(database, id, name, "addr", "560011", "98", "", null, null, "B1", 12.9, 77.5, "Retail", "1", status);
    }

    /** action -> ids (call_id, Shopcode, bit_code or time) of an upload list, checking its running index. */
    private Map<String, List<String>> byAction(JSONArray list) throws Exception {
        Map<String, List<String>> found = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            // Every entry must carry an index equal to its position in the list.
            assertEquals(i, list.getJSONObject(i).getInt("index"));
            String action = list.getJSONObject(i).getString("action");
            // Takes call_id, else Shopcode, else bit_code, else time, so calls, shops, beats and
            // locations each map to their own key.
            String id = list.getJSONObject(i).optString("call_id", list.getJSONObject(i).optString("Shopcode",
                    list.getJSONObject(i).optString("bit_code", list.getJSONObject(i).optString("time"))));
            found.computeIfAbsent(action, k -> new ArrayList<>()).add(id);
        }
        return found;
    }

    @Test
    public void filteredUploadsTakeCallsByTimeWindowAndTheRestByStatus() throws Exception {
        // The ages are 1 h, 13 h, and 3, 10, 20 and 40 days; only 3d, 10d, 20d and 40d have status
        // 0.
        call("1h", "1", "1", now - HOUR);
        call("13h", "1", "1", now - 13 * HOUR);
        call("3d", "0", "0", now - 72 * HOUR);
        call("10d", "1", "0", now - 240 * HOUR);
        call("20d", "1", "0", now - 480 * HOUR);
        call("40d", "1", "0", now - 960 * HOUR);
        shop("new", "New Shop", 0);
        shop("old", "Old Shop", 1);
        helper.addBeats(database, "newBeat", "New", 0, 1000);
        helper.addBeats(database, "oldBeat", "Old", 1, 1000);
        helper.addLocation(database, 77.5, 12.9, 5f);

        // The window widens with each range. Today keeps 1h, yesterday adds 13h, sevenday adds 3d
        // for 3 calls, fifteenday adds 10d for 4, and month adds 20d for 5. Only the 40-day call
        // is left out, whatever its status.
        assertEquals(List.of("1h"), byAction(helper.getUpFilteredDataList(app, "today")).get("save_order"));
        assertEquals(List.of("1h", "13h"), byAction(helper.getUpFilteredDataList(app, "yesterday")).get("save_order"));
        assertEquals(3, byAction(helper.getUpFilteredDataList(app, "sevenday")).get("save_order").size());
        assertEquals(4, byAction(helper.getUpFilteredDataList(app, "fifteenday")).get("save_order").size());
        Map<String, List<String>> month = byAction(helper.getUpFilteredDataList(app, "month"));
        assertEquals(List.of("1h", "13h", "3d", "10d", "20d"), month.get("save_order"));
        // Shops and beats are picked by status, not time, so only the status-0 ones appear.
        assertEquals(List.of("new"), month.get("save_shop"));
        assertEquals(List.of("newBeat"), month.get("save_beats"));
        assertEquals(1, month.get("save_location").size());

        // The marked list ignores age and takes every status-0 call, here the four oldest;
        // getUpDataList takes all six.
        Map<String, List<String>> marked = byAction(helper.getUpMarkedDataList(app));
        assertEquals(List.of("3d", "10d", "20d", "40d"), marked.get("save_order"));
        assertEquals(List.of("new"), marked.get("save_shop"));
        assertEquals(6, byAction(helper.getUpDataList(app)).get("save_order").size());
    }

    @Test
    public void pagedUploadsGoOneRowAtATimeWhateverTheStatus() throws Exception {
        call("a", "1", "1", now);
        call("b", "0", "0", now);
        shop("s", "Shop", 1);

        // Page n is the nth stored call, uploaded or not; past the last row the method returns
        // null.
        assertEquals("a", helper.uploadOrderS(app, 0).getJSONArray("order").getJSONObject(0).getString("call_id"));
        assertEquals("b", helper.uploadOrderS(app, 1).getJSONArray("order").getJSONObject(0).getString("call_id"));
        assertNull(helper.uploadOrderS(app, 2));
        assertEquals("1", helper.uploadOrderS(app, 0).getString("Empid"));
        assertEquals("s", helper.uploadShopS(app, 0).getJSONArray("shop").getJSONObject(0).getString("Shopcode"));
        assertNull(helper.uploadShopS(app, 1));
        // The unpaged upload takes only the call still at status 0.
        assertEquals("b", helper.uploadOrder(app).getJSONArray("order").getJSONObject(0).getString("call_id"));
    }

    @Test
    public void todaysFiguresCountOnlyTodaysProductiveAndZeroCalls() {
        TCPCCall none = helper.getTCPCall();
        assertEquals(0.0, none.getTotalCall(), 0);

        call("p1", "1", "0", now);
        call("p2", "1", "0", now);
        call("z1", "0", "0", now);
        call("deleted", "9", "0", now);
        call("earlier", "1", "1", now - 48 * HOUR);
        // p1, p2 and z1 are counted; the type-9 call and the 48-hour-old call are left out. 2 of 3
        // gives 66.666…, shown as 66.67, and the progress is 66 with the fraction dropped.
        TCPCCall today = helper.getTCPCall();
        assertEquals(3.0, today.getTotalCall(), 0);
        assertEquals(2.0, today.getProductiveCall(), 0);
        assertEquals("66.67", today.getPercentage());
        assertEquals(66, today.getProgress());
    }

    @Test
    public void onlyARecentProductiveCallCanBeDeleted() {
        call("recent", "1", "1", now - HOUR);
        call("stale", "1", "1", now - 25 * HOUR);
        call("zero", "0", "1", now - HOUR);

        // Only a productive call under 24 hours old qualifies: stale is 25 h old, zero has type 0,
        // and an unknown id gives false.
        assertTrue(helper.checkOrderForDelete(database, "recent"));
        assertFalse(helper.checkOrderForDelete(database, "stale"));
        assertFalse(helper.checkOrderForDelete(database, "zero"));
        assertFalse(helper.checkOrderForDelete(database, "missing"));
        // After the delete the same check fails. The first S1 row is expected to read order_status
        // 0, so it counts as not uploaded again.
        helper.deleteOrder(database, "recent");
        assertFalse(helper.checkOrderForDelete(database, "recent"));
        assertEquals("0", helper.getAllOrder("S1").get(0).get("order_status"));
    }

    @Test
    public void beatsAreUpdatedInPlaceButOnlySyncedShopsAreOverwritten() {
        helper.addBeats(database, "B1", "Old name", 1, 1000);
        // Adding the same beat id again updates the row instead of doubling it, and the row takes
        // the newer name and status.
        helper.addBeats(database, "B1", "New name", 0, 1001);
        assertEquals(1, helper.getBeatsData().size());
        assertEquals("New name", helper.getBeatsData().get(0).name);
        assertEquals(0, helper.getBeatsData().get(0).status);

        shop("synced", "Server Shop", 1);
        shop("local", "Local Shop", 0);
        // Re-adding a status-1 shop overwrites it, but adding over a status-0 shop leaves that
        // shop as it was; editShop is what changes it.
        shop("synced", "Server Shop Renamed", 1);
        shop("local", "Overwritten", 1);
        assertEquals("Server Shop Renamed", helper.getAllShop("synced").get(0).get(DBHelper.SHOP_NAME));
        assertEquals("Local Shop", helper.getAllShop("local").get(0).get(DBHelper.SHOP_NAME));
        assertTrue(helper.editShop(database, "local", "Edited Shop", "addr", "560011", "98", "", null, "B1", 12.9, 77.5, "Retail", "1", 0));
        assertEquals("Edited Shop", helper.getAllShop("local").get(0).get(DBHelper.SHOP_NAME));
        // Both shops sit in beat B1, so the beat lists two.
        assertEquals(2, helper.getShopData("B1").size());
    }
}
