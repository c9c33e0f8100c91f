/*
 * Lists the beats stored through DBHelper and lets the user add more through AddBeats. The screen
 * runs in one of two modes: order when it was launched with any intent extras, and view otherwise.
 * The mode sets the title and is handed to BeatsAdapter. When AddBeats returns result code 1, the
 * list is reloaded from the database into the same ArrayList that the adapter holds.
 */
package com.fenlaro.sfmlite.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.adapter.BeatsAdapter;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.model.BeatsModel;

import java.util.ArrayList;

public class BeatsListActivity extends AppCompatActivity {

    LinearLayout mProgressbar;
    private ListView mBeats_listview;
    private BeatsAdapter beatsAdapter;
    private DBHelper dbHelper;
    ArrayList<BeatsModel> beatsModel;
    private String typeAction;

    static {
        // Runs once, when the class loads, so that vector drawables can be loaded from resources
        // throughout the app process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beats_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeAction = "view";
        if (savedInstanceState == null) {
            // Only whether extras exist matters; their contents are never read.
            if (getIntent().getExtras() == null) {
                typeAction = "view";
            } else {
                typeAction = "order";
            }
        } else {
            // A recreated activity keeps its launch intent, so it comes back in the mode it started in.
            typeAction = getIntent().getExtras() == null ? "view" : "order";
        }
        if (typeAction.equals("order")) {
            setTitle("Select Beats");
        } else {
            setTitle("Beats List");
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BeatsListActivity.this, AddBeats.class);
                // Request code 0 is the one matched in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        // setIDs builds the adapter with typeAction, so the mode must be decided first, and
        // dbHelper must exist before setBeatsData reads from it.
        setIDs();
        dbHelper = new DBHelper(this);
        setBeatsData();
    }

    private void setBeatsData() {
        // The list is refilled in place because the adapter was given this same ArrayList in
        // setIDs; notifyDataSetChanged then redraws the rows from it.
        beatsModel.clear();
        mProgressbar.setVisibility(View.VISIBLE);
        beatsModel.addAll(dbHelper.getBeatsData());
        mProgressbar.setVisibility(View.GONE);
        beatsAdapter.notifyDataSetChanged();

    }


    private void setIDs() {
        mProgressbar = findViewById(R.id.progress_bar);
        mBeats_listview = findViewById(R.id.listview_beats);
        beatsModel = new ArrayList<BeatsModel>();
        beatsAdapter = new BeatsAdapter(beatsModel, typeAction, this);
        mBeats_listview.setAdapter(beatsAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from AddBeats reloads the list; any other result leaves it as it is.
        if ((requestCode == 0) && (resultCode == 1)) {
            setBeatsData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, finishing this screen and returning to the one that opened it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
