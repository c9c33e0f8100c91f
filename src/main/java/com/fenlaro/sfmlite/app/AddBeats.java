/*
 * Lets the user add a beat by typing a name and picking a town through four chained spinners
 * (state, headquarter, district, town) filled from the local database via DBHelper. onCreate first
 * checks the stored action type and may close the screen. Otherwise it binds the views, loads
 * states, and installs the done listener. Picking an item in one spinner reloads the next level
 * from its id, and each reload resets every spinner below it to its placeholder row. On a valid
 * submit, a row is inserted with a random UUID, a data sync is scheduled, and result code 1 is
 * returned to the caller.
 */
package com.fenlaro.sfmlite.app;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.Scheduling;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AddBeats extends AppCompatActivity {
    /**
     * Spinners in cascade order: state selection drives headquarter, headquarter drives district,
     * district drives town.
     */
    Spinner mSpinner_state,mSpinner_district,mSpinner_hq,mSpinner_town;
    EditText mEdit_beat_name;
    TextView mBtn_done;

    ArrayAdapter<String> state_adapter,hq_adapter,district_adapter,town_adapter;
    /**
     * Each name list pairs with its id list by index. Index 0 is always the placeholder label,
     * with id "-1" when the database returned rows and "-2" when it returned none.
     */
    List<String> state_list = new ArrayList<>();
    List<String> state_id_list = new ArrayList<>();
    List<String> hq_list = new ArrayList<>();
    List<String> hq_id_list = new ArrayList<>();
    List<String> district_id_list = new ArrayList<>();
    List<String> district_list = new ArrayList<>();
    List<String> town_list = new ArrayList<>();
    List<String> town_id_list = new ArrayList<>();
    /**
     * Raw rows from DBHelper, read by keys such as "state_name" and "state_id" when the lists are
     * built.
     */
    ArrayList<HashMap<String, String>> state_data,hq_data,district_data,town_data;

    DBHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Label of the current selection at each level; the done listener compares state to the
     * placeholder text.
     */
    private String state,hq,district,town;
    static {
        // Lets AppCompat load vector drawables referenced from resources, applied once when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Id strings of the current selection; town_sid is parsed to an int when the beat is saved.
     */
    String state_sid,hq_sid,district_sid,town_sid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beats);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Integer actionType = SharedP.getActionType(this);
        Log.d("FirstLogin",actionType.toString());
        // Action -1 sends the user to AskAction. Actions 3 and 5 show a notice and close with
        // RESULT_OK. Any other value goes on to build the form.
        switch (actionType){
            case -1:
                Log.d("FirstLogin", "FirstLogin true");
                startActivity(new Intent(this, AskAction.class));
                finish();
                break;
            case 3:
                Toast.makeText(this, "You are on Other Work Today.", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
            case 5:
                Toast.makeText(this, "You are Absent Today.", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
        }

        // Views must be bound and dbHelper created before setStateSpinner runs, since it reads
        // both.
        setIDs();
        state_data = new ArrayList<>();
        hq_data = new ArrayList<>();
        district_data = new ArrayList<>();
        town_data = new ArrayList<>();
        dbHelper = new DBHelper(this);
        setStateSpinner();
        setListner();
    }

    private void setListner() {
        mBtn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty name, then placeholder state, then an unusable town
                // id. Only the first failing check shows an error.
                if(mEdit_beat_name.length()==0){
                    mEdit_beat_name.setError("Enter Beat Name");
                }else if(state.equals("Select State")) {
                    // The error is shown on the spinner's selected row, which is cast to TextView.
                    // This relies on the row layout being a TextView.
                    TextView errorText = (TextView)mSpinner_state.getSelectedView();
                    errorText.setError("Please Select State");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                }else if(town_sid.equals("-1") || town_sid.equals("-2") || town_sid.equals("0") || town_sid.equals("null")) {
                    TextView errorText = (TextView)mSpinner_town.getSelectedView();
                    errorText.setError("Please Select Town");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                }else {
                    String beat_id = UUID.randomUUID().toString();
                    database = dbHelper.getWritableDatabase();
                    // The beat is linked to the selected town by its id parsed as an int. A
                    // non-numeric town_sid would throw here.
                    boolean inserted = dbHelper.addBeats(database,beat_id,mEdit_beat_name.getText().toString(),0,Integer.parseInt(town_sid));
                    if (inserted) {
                        Toast.makeText(AddBeats.this,"Beats Added Successfully",Toast.LENGTH_SHORT).show();
                        // Sync is scheduled and the needs-sync flag is set only when the insert
                        // succeeds. The caller gets 1 on success and RESULT_OK on failure.
                        Scheduling.scheduleDataSync(getApplicationContext());
                        SharedP.setNeedsync(AddBeats.this,true);
                        setResult(1);
                        finish();
                    }
                    else {
                        Toast.makeText(AddBeats.this, "Error While Adding Beats.", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Called once from onCreate, so the state lists are filled without clearing. Example: two
     * states in the database give names [Select State, A, B] and ids [-1, idA, idB]; no states
     * give [Select State] and [-2].
     */
    private void setStateSpinner(){
        state_data = dbHelper.getStateData();
        if(state_data.size()>0){
            state_list.add("Select State");
            state_id_list.add("-1");
            for(int i = 0; i<state_data.size(); i++){
                String state_id;
                String state_name;
                HashMap<String, String> data = state_data.get(i);
                state_name = data.get("state_name");
                state_list.add(state_name);
                state_id = data.get("state_id");
                state_id_list.add(state_id);
            }
        }else{
            state_list.add("Select State");
            state_id_list.add("-2");
        }
        state_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, state_list);
        state_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinner_state.setAdapter(state_adapter);
        mSpinner_state.setSelection(0);
        // Primes the headquarter spinner with the placeholder id before the listener is attached,
        // so every lower spinner gets an adapter at startup.
        setHQSpinner(state_id_list.get(0));
        mSpinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    state_sid = state_id_list.get(position);
                    state = state_list.get(position);
                    // Selecting any state, the placeholder included, reloads headquarters and
                    // cascades a reset down to town.
                    setHQSpinner(state_sid);
                }catch (IndexOutOfBoundsException ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, the chain below is reloaded using the empty-list id "-2".
                state_sid = null;
                setHQSpinner("-2");
            }
        });
    }
    
    /**
     * Clears and refills hq_list in place rather than replacing it, because hq_adapter holds this
     * same list object. Placeholder ids "-1" or "-2" are passed straight to getHQData.
     */
    private void setHQSpinner(String sid){
        hq_list.clear();
        hq_id_list.clear();
        hq_data = dbHelper.getHQData(sid);
        if(hq_data.size()>0){
            hq_list.add("Select Headquarter");
            hq_id_list.add("-1");
            for(int i = 0; i<hq_data.size(); i++){
                String hq_id;
                String hq_name;
                HashMap<String, String> data = hq_data.get(i);
                hq_name = data.get("hq_name");
                hq_list.add(hq_name);
                hq_id = data.get("hq_id");
                hq_id_list.add(hq_id);
            }
        }else{
            hq_list.add("Select Headquarter");
            hq_id_list.add("-2");
        }
        // On the first call the adapter and listener are created and the district spinner is
        // primed. Later calls only refresh the data.
        if (hq_adapter == null){
            hq_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, hq_list);
            hq_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpinner_hq.setAdapter(hq_adapter);
            mSpinner_hq.setSelection(0);
            setDistrictSpinner(hq_id_list.get(0));
            mSpinner_hq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        hq_sid = hq_id_list.get(position);
                        hq = hq_list.get(position);
                        setDistrictSpinner(hq_sid);
                    }catch (IndexOutOfBoundsException ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    hq_sid = null;
                    setDistrictSpinner("-2");
                }
            });
        }else {
            // After a refill, the selection returns to the placeholder and districts reload from
            // its id, so a state change empties district and town choices.
            hq_adapter.notifyDataSetChanged();
            mSpinner_hq.setSelection(0);
            setDistrictSpinner(hq_id_list.get(0));
        }
    }

    /**
     * Same build-and-cascade pattern as setHQSpinner, one level down. It fills district lists in
     * place and drives setTownSpinner.
     */
    private void setDistrictSpinner(String sid){
        district_list.clear();
        district_id_list.clear();
        district_data = dbHelper.getDistrictData(sid);
        if(district_data.size()>0){
            district_list.add("Select District");
            district_id_list.add("-1");
            for(int i = 0; i<district_data.size(); i++){
                String district_id;
                String district_name;
                HashMap<String, String> data = district_data.get(i);
                district_name = data.get("district_name");
                district_list.add(district_name);
                district_id = data.get("district_id");
                district_id_list.add(district_id);
            }
        }else{
            district_list.add("Select District");
            district_id_list.add("-2");
        }
        if (district_adapter == null){
            district_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, district_list);
            district_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpinner_district.setAdapter(district_adapter);
            mSpinner_district.setSelection(0);
            setTownSpinner(district_id_list.get(0));
            mSpinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike the other listeners, these two lookups sit outside the try block, so
                    // an out-of-range position is not caught here.
                    district_sid = district_id_list.get(position);
                    district = district_list.get(position);
                    try {
                        setTownSpinner(district_id_list.get(position));
                    }catch (IndexOutOfBoundsException ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    district_sid = null;
                    setTownSpinner("-2");
                }
            });
        }else {
            // Refreshing the existing adapter works because district_list is the same object it
            // was built on.
            district_adapter.notifyDataSetChanged();
            mSpinner_district.setSelection(0);
            setTownSpinner(district_id_list.get(0));
        }
    }

    /**
     * Last level of the chain, so nothing cascades further. It sets town_sid directly because the
     * done check needs a value even if the town listener never fires.
     */
    private void setTownSpinner(String sid){
        town_list.clear();
        town_id_list.clear();
        town_data = dbHelper.getTownData(sid);
        if(town_data.size()>0){
            town_list.add("Select Town");
            town_id_list.add("-1");
            for(int i = 0; i<town_data.size(); i++){
                String town_id;
                String town_name;
                HashMap<String, String> data = town_data.get(i);
                town_name = data.get("town_name");
                town_list.add(town_name);
                town_id = data.get("town_id");
                town_id_list.add(town_id);
            }
        }else{
            town_list.add("Select Town");
            town_id_list.add("-2");
        }
        if (town_adapter == null){
            town_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, town_list);
            town_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpinner_town.setAdapter(town_adapter);
            mSpinner_town.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // This is the only place a real town id reaches town_sid; every reload resets
                    // it to the placeholder id.
                    town_sid = town_id_list.get(i);
                    town = town_list.get(i);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Falls back to the placeholder row and its id so validation rejects the empty
                    // choice.
                    mSpinner_town.setSelection(0);
                    town_sid = town_id_list.get(0);
                }
            });
            // Sets town_sid right after building, so the done check sees "-1" or "-2" rather than
            // null before any user pick.
            mSpinner_town.setSelection(0);
            town_sid = town_id_list.get(0);
        }else {
            // Refill path: the selection and town_sid go back to index 0 after the lists change
            // under the adapter.
            town_adapter.notifyDataSetChanged();
            mSpinner_town.setSelection(0);
            town_sid = town_id_list.get(0);
        }
    }

    /**
     * Binds the layout widgets. It must run before any spinner setup, which uses these fields.
     */
    private void setIDs(){
        mSpinner_state = findViewById(R.id.spinner_state);
        mSpinner_hq = findViewById(R.id.spinner_hq);
        mSpinner_district = findViewById(R.id.spinner_district);
        mSpinner_town = findViewById(R.id.spinner_town);
        mEdit_beat_name = findViewById(R.id.edit_beatname);
        mBtn_done = findViewById(R.id.btn_done);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
