/*
 * Records a shop visit ("call") with a chosen call type, free-text detail and the device location
 * as a row in local SQLite through DBHelper, then schedules a background sync and returns to
 * HomeActivity. Location is not read directly. SyncLocationService publishes it in static fields,
 * and a one-second handler loop copies those into this activity's fields and labels. The save
 * button tells a missing fix from a ready one by the label text alone, so the strings written by
 * the loop, startLocationUpdates and the snackbar action act as state. The static addOrder posts a
 * JSON call through Retrofit and uses none of the activity's fields.
 */
package com.fenlaro.sfmlite.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.Scheduling;
import com.fenlaro.sfmlite.adapter.InfoOrder;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.RequestHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.SyncLocationService;
import com.fenlaro.sfmlite.interfaces.ApiClient;
import com.fenlaro.sfmlite.interfaces.ApiInterface;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveCallActivity extends AppCompatActivity {

    /**
     * Compared with requestCode in onActivityResult to pick out the result this screen handles.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1000;
    Button mBtn_save;
    private EditText mEtDetails;
    private View mLayout_refresh;
    private TextView mTxt_lat_long, mTxt_accuracy, mTxt_shop_name;
    /**
     * The three location fields hold the last values copied from SyncLocationService and are what
     * addOrder's local insert stores.
     */
    private double currentLattitude;
    private double currentLongitude;
    private DBHelper dbHelper;
    private float currentAccuracy;
    /**
     * Set to true only when permission() finds the storage permissions already held.
     */
    Boolean has_perimission = false;
    SQLiteDatabase database;
    private Spinner mSpCallType;

    Animation animationFadeIn;

    /**
     * String form of the selected id: "-1" for the "Select" entry, "0" or "1" otherwise.
     */
    private String orderType;

    Snackbar snackbar;

    /**
     * Allows vector drawables from resources on older API levels.
     */
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ImageView mImage_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_call);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_call));
        // Placeholder accuracy kept until the polling loop copies the service's value.
        currentAccuracy = 100000;
        // setIDs must run before the other calls, which use its views, animation and DBHelper.
        setIDs();
        setReasonSpinner();
        setListener();
        permission();
        startLocationUpdates();
        // Polls the location service's static fields every second; the runnable re-posts itself,
        // so polling continues until onDestroy removes it.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                // Only longitude is tested for null as the sign of a fix; the label switches to
                // "Lat: ..." form only in this branch.
                if (SyncLocationService.currentLongitude != null) {
                    mImage_refresh.clearAnimation();
                    currentLattitude = SyncLocationService.currentLattitude;
                    currentLongitude = SyncLocationService.currentLongitude;
                    currentAccuracy = SyncLocationService.currentAccuracy;
                    mTxt_lat_long.setText("Lat: " + currentLattitude + " Long: " + currentLongitude);
                    mTxt_accuracy.setText("Accuracy : " + currentAccuracy);
                } else {
                    mImage_refresh.startAnimation(animationFadeIn);
                    mTxt_lat_long.setText("Finding Location...");
                    mTxt_accuracy.setText("Accuracy...");
                }
                // Reposts itself; onCreate stored it in runnable, so onDestroy can remove it.
                handler.postDelayed(this, delay);
            }
        }, delay);
    }
    Runnable runnable;
    Handler handler = new Handler();
    int delay = 1000; // milliseconds

    protected void startLocationUpdates() {
        Log.d("Location", "Starting Location Updates");
        // The permission text is shown only when both fine and coarse location are denied, and the
        // save button treats that text as "no location yet". Either grant starts the spinning icon
        // and the service.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            mTxt_lat_long.setText("Location permission not granted");
        } else {
            mImage_refresh.startAnimation(animationFadeIn);
            if (!isMyServiceRunning(SyncLocationService.class)) {
                startService(new Intent(this, SyncLocationService.class));
            }
        }
    }

    private void setReasonSpinner() {
        // The lists are parallel by index, so position maps a label to its id; e.g. choosing
        // "Productive" at position 2 gives orderType "1". "Select" maps to -1, which save rejects.
        final ArrayList<String> mCallTypeList = new ArrayList<>();
        final ArrayList<Integer> mCallTypeIdList = new ArrayList<>();

        mCallTypeList.add("Select");
        mCallTypeList.add("Non-Productive");
        mCallTypeList.add("Productive");

        mCallTypeIdList.add(-1);
        mCallTypeIdList.add(0);
        mCallTypeIdList.add(1);

        Log.d("mCallTypeList ; ", mCallTypeList.toString());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCallTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpCallType.setAdapter(adapter);

        // orderType is assigned only in this listener, so it becomes "-1" once the spinner reports
        // this first selection.
        mSpCallType.setSelection(0);
        mSpCallType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderType = String.valueOf(mCallTypeIdList.get(position));
                Log.d("orderType : ", orderType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setIDs() {
        mBtn_save = findViewById(R.id.btn_done);
        mLayout_refresh = findViewById(R.id.layout_refresh);
        mTxt_lat_long = findViewById(R.id.txt_lat_long);
        mEtDetails = findViewById(R.id.et_details);
        mTxt_accuracy = findViewById(R.id.txt_accuracy);
        mImage_refresh = findViewById(R.id.img_refresh);
        mTxt_shop_name = findViewById(R.id.tv_shop_name);
        dbHelper = new DBHelper(this);
        mSpCallType = findViewById(R.id.spinner_call_type);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);

        // The shop name comes from InfoOrder's static field, set before this screen opens.
        mTxt_shop_name.setText(InfoOrder.mShopName);
    }

    private void setListener() {
        mLayout_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh only spins the icon and starts the service if needed; the polling loop
                // updates the labels when a fix arrives.
                mImage_refresh.startAnimation(animationFadeIn);
                if (!isMyServiceRunning(SyncLocationService.class)) {
                    startService(new Intent(SaveCallActivity.this, SyncLocationService.class));
                }
            }
        });

        mBtn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String details = mEtDetails.getText().toString().trim();
                // needsSync is set to true and not changed in this method, so the first branch
                // below runs after each insert.
                Boolean needsSync = true;

                database = dbHelper.getWritableDatabase();
                // Each save gets a new random UUID as the row id.
                String id = UUID.randomUUID().toString();

                // The label text is the location gate. Any "Lat: ..." text written by the loop or
                // the snackbar lets the save go ahead. The two placeholder strings block it.
                if (mTxt_lat_long.getText().equals("Finding Location...") || mTxt_lat_long.getText().equals("Location permission not granted")) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Wait While Getting Location", Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The action does one immediate poll, the same as the loop, and
                            // restarts the service when there is still no fix.
                            if (SyncLocationService.currentLongitude != null) {
                                mImage_refresh.clearAnimation();
                                currentLattitude = SyncLocationService.currentLattitude;
                                currentLongitude = SyncLocationService.currentLongitude;
                                currentAccuracy = SyncLocationService.currentAccuracy;
                                mTxt_lat_long.setText("Lat: " + currentLattitude + " Long: " + currentLongitude);
                                mTxt_accuracy.setText("Accuracy : " + currentAccuracy);
                            } else {
                                mImage_refresh.startAnimation(animationFadeIn);
                                mTxt_lat_long.setText("Finding Location...");
                                mTxt_accuracy.setText("Accuracy...");
                                mImage_refresh.startAnimation(animationFadeIn);
                                if (!isMyServiceRunning(SyncLocationService.class)) {
                                    startService(new Intent(SaveCallActivity.this, SyncLocationService.class));
                                }
                            }
                            snackbar.dismiss();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                } else {
                    // Type is checked before detail. Detail was trimmed, so text that is only
                    // spaces counts as empty.
                    if (orderType.equals("-1")) {
                        Toast.makeText(SaveCallActivity.this, "Please Select Type", Toast.LENGTH_SHORT).show();
                    } else if (details.isEmpty()) {
                        Toast.makeText(SaveCallActivity.this, "Please enter detail", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the shop id from InfoOrder, the copied coordinates and accuracy,
                        // the type id, the detail and the current time in epoch milliseconds as a
                        // string.
                        dbHelper.addOrder(database, id, InfoOrder.mShopId, currentLongitude, currentLattitude
                                , currentAccuracy, "0", orderType, details, String.valueOf(System.currentTimeMillis()));

                        if (needsSync) {
                            // The sync job is scheduled and the SharedP flag is set before
                            // leaving, so the new row is marked for upload.
                            Scheduling.scheduleDataSync(getApplicationContext());
                            SharedP.setNeedsync(SaveCallActivity.this, needsSync);
                            Toast.makeText(SaveCallActivity.this, "Order Added Successfully", Toast.LENGTH_SHORT).show();

                            Intent returnIntent = new Intent(SaveCallActivity.this, HomeActivity.class);
                            // CLEAR_TOP brings an existing HomeActivity forward and removes the
                            // activities above it, this one included.
                            returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(returnIntent);
                            finish();
                        } else {
                            Toast.makeText(SaveCallActivity.this, "Error in Adding Order", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // The network state is only logged; the save never waits on a connection.
                        if (SharedP.isNetworkConnected(SaveCallActivity.this)) {
                            Log.e("addOrder", "On Internet");
                        } else {
                            Log.e("addOrder", "Off Internet");
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends postParams as a JSON string through ApiInterface.addCall. enqueue runs the call off
     * the caller's thread, and Retrofit delivers the callbacks on the Android main thread, where
     * the toasts are shown.
     */
    public static void addOrder(final Context ctx, JSONObject postParams) {
        Log.e("getOrderResponse sent", postParams.toString());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> call = apiService.addCall(postParams.toString());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    Log.e("getOrderResponse", response.body().toString());

                    try {

                        // Converts Gson's JsonObject to org.json by serializing it to text and
                        // parsing it again.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        if (!jsonObject.getBoolean("error")) {
                            // success_call_id is read only when "error" is false; a missing key
                            // throws JSONException, caught below.
                            JSONArray jsonArray = jsonObject.getJSONArray("success_call_id");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.get(i).toString();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Status 401 is only logged; 404 and 500 get their own messages and any other
                    // code the generic one.
                    switch (response.code()) {

                        case 401:
                            Log.e("getOrderResponse", "Allready send");
                            break;

                        case 404:
                            Toast.makeText(ctx, ctx.getString(R.string.msg_not_found)
                                    , Toast.LENGTH_SHORT).show();
                            break;

                        case 500:
                            Toast.makeText(ctx, ctx.getString(R.string.msg_server_error)
                                    , Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(ctx, ctx.getString(R.string.msg_unknown_error)
                                    , Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or parse failures add the throwable's message to the server-error text.
                Toast.makeText(ctx, ctx.getString(R.string.msg_server_error) + " " + t.getMessage()
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void permission() {
        // These are storage permissions, separate from the location check in startLocationUpdates.
        String[] permission = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!RequestHelper.hasPermissions(SaveCallActivity.this, permission)) {
            // The third argument is the request code.
            ActivityCompat.requestPermissions(SaveCallActivity.this, permission, 1);
        } else {
            has_perimission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Once every permission requested is granted the check runs again and sets the flag; a
        // denial is not asked for again and again.
        if (grantResults.length > 0
                && RequestHelper.hasPermissions(SaveCallActivity.this, permissions)) {
            permission();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // RESULT_OK restarts the location updates and RESULT_CANCELED closes the screen; other
        // codes do nothing.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
                startLocationUpdates();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs each time the screen becomes visible, so returning after granting location
        // elsewhere starts the service. On first launch it repeats onCreate's call, and
        // isMyServiceRunning then finds the service already running.
        startLocationUpdates();
    }

    /**
     * Matches on the fully qualified class name against the services ActivityManager reports as
     * running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removing the self-reposting runnable stops the polling loop before the views go away;
        // the database helper is closed after it.
        handler.removeCallbacks(runnable);
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like Back.
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
