/*
 * Tests BeatsListActivity and AddBeats against a database seeded with two states and one
 * headquarter, district and town chain ending in two towns, plus one beat stored as uploaded. Each
 * spinner has an extra first entry, so its count is the stored rows plus one and position 0
 * selects nothing. Spinners are driven by position, with idleFor after each choice so the next
 * spinner in the cascade refills.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlaro.sfmlite.app.AddBeats;
import com.fenlaro.sfmlite.app.BeatsListActivity;
import com.fenlaro.sfmlite.model.BeatsModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The beats list and adding a beat through the state, headquarter, district, town cascade. */
public class BeatsTest extends AppTestBase {

    @Before
    public void storeMasterData() {
        // Signs in with action type 1 so the list screen opens for a signed-in user.
        signIn(1);
        SQLiteDatabase database = db().getWritableDatabase();
        db().addState(database, 1, "Karnataka");
        db().addState(database, 2, "Maharashtra");
        db().addHQData(database, 10, "Bengaluru HQ", 1);
        db().addDistrict(database, 100, "Bengaluru Urban", 10);
        db().addTown(database, 1000, "Jayanagar", 100);
        db().addTown(database, 1001, "Whitefield", 100);
        // The seeded beat has status 1, so its row must read "Uploaded" and it is the only row at
        // the start.
        db().addBeats(database, "B1", "Jayanagar Market", 1, 1000);
    }

    private AddBeats addBeats;

    private void choose(int spinner, int position) {
        ((Spinner) addBeats.findViewById(spinner)).setSelection(position);
        // Lets the selection listener run on the looper so the dependent spinner below is refilled
        // before the next choice.
        idleFor(100);
    }

    private void openAddBeats(String name) {
        addBeats = open(AddBeats.class, null).get();
        ((EditText) addBeats.findViewById(R.id.edit_beatname)).setText(name);
        idleFor(100);
    }

    @Test
    public void theListShowsStoredBeatsAndReloadsAfterAnAdd() {
        BeatsListActivity list = open(BeatsListActivity.class, null).get();
        ListView beats = list.findViewById(R.id.listview_beats);
        assertEquals("Beats List", list.getTitle().toString());
        assertEquals(1, beats.getAdapter().getCount());
        TextView row = beats.getAdapter().getView(0, null, beats).findViewById(android.R.id.text2);
        assertEquals("Uploaded", row.getText().toString());

        list.findViewById(R.id.fab).performClick();
        // The list only asks for AddBeats through startActivityForResult; Robolectric does not
        // launch it, so the test opens AddBeats itself.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddBeats.class.getName(), add.getComponent().getClassName());

        openAddBeats("Jayanagar 4th Block");
        // Two stored states plus the extra first entry make three.
        assertEquals(3, ((Spinner) addBeats.findViewById(R.id.spinner_state)).getCount());
        choose(R.id.spinner_state, 1);
        choose(R.id.spinner_hq, 1);
        choose(R.id.spinner_district, 1);
        assertEquals(3, ((Spinner) addBeats.findViewById(R.id.spinner_town)).getCount());
        // Position 2 is the second town, Whitefield with id 1001, which the uploadBits check below
        // confirms.
        choose(R.id.spinner_town, 2);
        addBeats.findViewById(R.id.btn_done).performClick();

        // Saving returns result code 1 and finishes, which is what the list's result handler
        // reacts to.
        assertEquals(1, shadowOf(addBeats).getResultCode());
        assertTrue(addBeats.isFinishing());
        ArrayList<BeatsModel> stored = db().getBeatsData();
        assertEquals(2, stored.size());
        assertEquals("Jayanagar 4th Block", stored.get(1).name);
        // The new beat is stored with status 0, not uploaded, and is the first entry that
        // uploadBits returns, carrying town id 1001.
        assertEquals(0, stored.get(1).status);
        assertEquals("1001", db().uploadBits(app).optJSONArray("bits").optJSONObject(0).optString("town_id"));
        // Exactly one background job is pending after the add.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // Delivering the result by hand makes the list reload from the database, so it now shows
        // both beats.
        shadowOf(list).receiveResult(add, 1, null);
        assertEquals(2, beats.getAdapter().getCount());
    }

    @Test
    public void theListKeepsItsModeWhenRecreated() {
        Bundle state = new Bundle();
        open(BeatsListActivity.class, null).saveInstanceState(state);
        // The screen is recreated from the saved state and must keep the same title.
        BeatsListActivity again = Robolectric.buildActivity(BeatsListActivity.class).setup(state).get();
        assertEquals("Beats List", again.getTitle().toString());
    }

    private CharSequence errorOf(int spinner) {
        // A spinner's error is set on its selected view, which is a TextView.
        return ((TextView) ((Spinner) addBeats.findViewById(spinner)).getSelectedView()).getError();
    }

    @Test
    public void aBeatNeedsANameAStateAndATown() {
        openAddBeats("");
        addBeats.findViewById(R.id.btn_done).performClick();
        assertEquals("Enter Beat Name", ((EditText) addBeats.findViewById(R.id.edit_beatname)).getError().toString());

        ((EditText) addBeats.findViewById(R.id.edit_beatname)).setText("New Beat");
        idleFor(100);
        addBeats.findViewById(R.id.btn_done).performClick();
        assertEquals("Please Select State", errorOf(R.id.spinner_state).toString());

        choose(R.id.spinner_state, 1);
        choose(R.id.spinner_hq, 1);
        choose(R.id.spinner_district, 1);
        addBeats.findViewById(R.id.btn_done).performClick();
        assertEquals("Please Select Town", errorOf(R.id.spinner_town).toString());

        // Maharashtra has no headquarter stored, so the town spinner can't be filled and the town
        // error stays.
        choose(R.id.spinner_state, 2);
        addBeats.findViewById(R.id.btn_done).performClick();
        assertEquals("Please Select Town", errorOf(R.id.spinner_town).toString());
        // No failed attempt may store a beat or set a result.
        assertEquals(1, db().getBeatsData().size());
        assertNull(shadowOf(addBeats).getResultIntent());
    }
}
