/*
 * Stores one shop and three calls that differ in age, type and upload status, then opens the call
 * history screen. The tests check the row order and labels, and which call a tap may delete. Each
 * test starts from the list that storeCallsAndOpen builds.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.app.CallHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stored calls, newest first, and deleting a recent productive one. */
public class CallHistoryTest extends AppTestBase {
    /**
     * One hour in milliseconds, used to set each call's time relative to now.
     */
    private static final long HOUR = 3600000;
    private ListView calls;

    @Before
    public void storeCallsAndOpen() {
        signIn(1);
        SQLiteDatabase database = db().getWritableDatabase();
        db().addShop(database, "S1", "Lakshmi Stores", "4th Block", "560011", "9800000001", "", null, null, "B1", 12.925, 77.583, "Retail", "1", 1);
        long now = System.currentTimeMillis();
        // After accuracy come upload status, call type, reason and time. This call is uploaded,
        // productive and 72 hours old, which is past the 24-hour delete window.
        db().addOrder(database, "old", "S1", 77.5, 12.9, 5f, "1", "1", "last week's order", String.valueOf(now - 72 * HOUR));
        // This call is productive, not uploaded and two hours old, so it is the one call that may
        // be deleted.
        db().addOrder(database, "recent", "S1", 77.5, 12.9, 5f, "0", "1", "ordered 10 packs", String.valueOf(now - 2 * HOUR));
        // This zero call is the newest, so it sorts to row 0.
        db().addOrder(database, "newest", "S1", 77.5, 12.9, 5f, "0", "0", "owner away", String.valueOf(now - HOUR));
        calls = open(CallHistoryActivity.class, null).get().findViewById(R.id.call_list);
    }

    /**
     * Builds a fresh row view through the adapter, passing no view to reuse, and reads the text of
     * one of the row's lines.
     */
    private String row(int position, int line) {
        return ((TextView) calls.getAdapter().getView(position, null, calls).findViewById(line)).getText().toString();
    }

    @Test
    public void callsAreListedNewestFirstWithTheirShop() {
        // The rows are expected newest first: the one-hour call, then the two-hour call, then the
        // 72-hour call.
        assertEquals(3, calls.getAdapter().getCount());
        assertEquals("Lakshmi Stores - Non-Productive", row(0, android.R.id.text1));
        assertTrue(row(0, android.R.id.text2).contains("owner away\nNot uploaded"));
        assertEquals("Lakshmi Stores - Productive", row(1, android.R.id.text1));
        assertTrue(row(2, android.R.id.text2).endsWith("Uploaded"));
    }

    @Test
    public void aRecentProductiveCallCanBeDeleted() {
        // Position 1 is the two-hour productive call.
        shadowOf(calls).performItemClick(1);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // The row keeps its place and shows Deleted. The stored type becomes 9, and this call is
        // expected first in the next order upload.
        assertEquals("Lakshmi Stores - Deleted", row(1, android.R.id.text1));
        assertEquals("9", db().getAllOrder().get(1).get("order_type"));
        assertEquals("recent", db().uploadOrder(app).optJSONArray("order").optJSONObject(0).optString("call_id"));
    }

    @Test
    public void otherCallsSayWhyTheyCantBeDeleted() {
        // Position 2 is the 72-hour call, so the tap only toasts and the stored type stays 1.
        shadowOf(calls).performItemClick(2);

        assertEquals("Only a productive call of the last 24 hours can be deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", db().getAllOrder().get(2).get("order_type"));
    }
}
