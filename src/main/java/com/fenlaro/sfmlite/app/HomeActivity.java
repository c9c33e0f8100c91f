/*
 * Runs the app's home screen. onCreate reads the stored notification count, starts
 * SyncLocationService, asks for permissions, wires the tiles to other screens and checks the day's
 * sign-in state in SharedP. From onStart to onStop, a Handler runnable copies the service's static
 * coordinates into the fields every second and shows them. On a new day it also retries
 * checkLastLogin, which needs non-zero coordinates. onResume schedules background work, offers an
 * update when the stored remote version code is higher, and shows the call summary from DBHelper.
 * The menu either logs out with the last polled coordinates or opens the sync screen for a chosen
 * period.
 */
package com.fenlaro.sfmlite.app;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.Scheduling;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.RequestHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.SyncLocationService;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;
import com.fenlaro.sfmlite.model.TCPCCall;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Filled only by the polling runnable from SyncLocationService, so they stay 0 until the first
     * fix. checkLastLogin and log out both read 0 as "no location".
     */
    private double mLatitude, mLongitude, mAccuracy;
    private LinearLayout mLayout_refresh, mLayout_add_beats,mProgressbar,mLayout_report, mLayout_order,mTcpc_layout;
    private TextView mTxt_lat_long, mTxt_accuracy, mTcpc_text;
    Animation animationFadeIn;
    private ImageView mImage_refresh;
    Geocoder geocoder;
    Runnable runnable;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. That is why the polling runnable can update views directly.
     */
    Handler h = new Handler();
    /**
     * Used both for the first post in onStart and for each repost, so the location display
     * refreshes about once a second.
     */
    int delay = 1000; //delay in ms
    /**
     * Set from DBHelper in onCreate and replaced by updateHotCount.
     */
    private int hot_number = 0;
    /**
     * While this is null, updateHotCount stores the count but returns before touching any view.
     */
    private TextView ui_hot = null;
    private int remoteVersion, currentVersion;
    private ProgressBar mTcpc_progress;
    /**
     * Boxed flag from SharedP. When true, the update dialog cannot be dismissed and the activity
     * closes after Update is tapped.
     */
    private Boolean versionSeverity;
    private DBHelper dbHelper;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        dbHelper = new DBHelper(HomeActivity.this);
        hot_number=dbHelper.getNotificationCounts();
        // When there are stored notifications and SharedP.newArived is set, the notification list
        // opens on top. Setup of this activity still continues underneath it.
        if (hot_number>0&&SharedP.newArived){
            Intent intent = new Intent(HomeActivity.this,NotificationListActivity.class);
            startActivity(intent);
        }
        Log.d("empId-----",SharedP.getEmployeeId(getApplicationContext()));
        // Started here so the static coordinates begin filling before the first poll. onResume
        // starts it again, and a repeated startService delivers another start command to the
        // running service rather than creating a second instance.
        startService(new Intent(HomeActivity.this, SyncLocationService.class));
        setContentView(R.layout.activity_home);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        permission();
        setIDs();
        setListner();
        // On its first call mLatitude and mLongitude are still 0, because onStart has not posted
        // the runnable yet. So on a new day this call only shows "No location found" and the
        // runnable finishes the job later.
        checkLastLogin();
    }

    /**
     * On the same day, the stored action type decides what happens. -1 or 0 sends the user to
     * AskAction and closes this screen; 3 and 5 only show a toast. Any other value does nothing
     * and leaves the user here.
     */
    private void checkLastLogin(){
        Integer action;
        if (SharedP.isSameDay(HomeActivity.this)) {
            action = SharedP.getActionType(HomeActivity.this);
            Log.d("FirstLogin",action.toString());
            switch (action){
                case -1:
                case 0:
                    Log.d("FirstLogin", "FirstLogin true");
                    startActivity(new Intent(this, AskAction.class));
                    finish();
                    break;
                case 3:
                    Toast.makeText(HomeActivity.this, "You are on Other Work Today.", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(HomeActivity.this, "You are Absent Today.", Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            // mLatitude and mLongitude change only in the polling runnable, which calls this again
            // once it has a fix. A value of 0 for either one is treated as no location, so
            // LoginActivity opens only once both are non-zero.
            if (mLatitude != 0 && mLongitude != 0) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }else
                Toast.makeText(HomeActivity.this, "No location found", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateDialogue(){
        remoteVersion = SharedP.getAppVersion(HomeActivity.this);
        versionSeverity = SharedP.getVersionSeverity(HomeActivity.this);
        // Fallback used if the package lookup throws. For example, with the fallback 1 and a
        // remote version of 3, the dialog is still shown.
        currentVersion = 1;

        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Compares the installed versionCode with the value from SharedP. For example, installed
        // 12 and remote 14 shows the dialog, while remote 12 shows nothing.
        if (currentVersion < remoteVersion) {

            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

            builder.setIcon(R.mipmap.ic_launcher);

            if (versionSeverity)
                builder.setCancelable(false);
            else
                builder.setCancelable(true);

            builder.setTitle("Update App");
            builder.setMessage("For better experience new version is available. Please update app.");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Tries the market: scheme first. If no app handles it,
                    // ActivityNotFoundException is caught and the store's web page opens instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // NO_HISTORY keeps the store out of the back stack, and MULTIPLE_TASK with
                    // NEW_DOCUMENT opens it as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    // For a mandatory update this screen closes, so the user cannot go back to the
                    // old version from here.
                    if (versionSeverity)
                        finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onStop() {
        // Stops the polling loop while the screen is hidden. Without this, the runnable would keep
        // reposting itself. onStart posts a new one.
        h.removeCallbacks(runnable);
        super.onStop();
    }

    private void setIDs() {
        mProgressbar = findViewById(R.id.progress_bar);
        mLayout_refresh = findViewById(R.id.layout_refresh);
        mTxt_lat_long = findViewById(R.id.txt_lat_long);
        mTxt_accuracy = findViewById(R.id.txt_accuracy);
        mLayout_add_beats = findViewById(R.id.layout_add_beats);
        mLayout_order = findViewById(R.id.layout_order);
        mLayout_report = findViewById(R.id.layout_report);
        // Loads the rotate animation that spins the refresh icon while no fix is available.
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        mImage_refresh = findViewById(R.id.img_refresh);
        geocoder = new Geocoder(HomeActivity.this, Locale.getDefault());
        mTcpc_layout = findViewById(R.id.layout_tcpc);
        mTcpc_progress = findViewById(R.id.tcpc_progress);
        mTcpc_text = findViewById(R.id.tcpcp_text);
    }

    private void setListner() {
        mLayout_add_beats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, BeatsListActivity.class);
                startActivity(intent);
            }
        });
        // Opens the same list as the add-beats tile but passes typeAction "order". The add-beats
        // tile sends no extra.
        mLayout_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, BeatsListActivity.class);
                intent.putExtra("typeAction","order");
                startActivity(intent);
            }
        });
        mLayout_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImage_refresh.startAnimation(animationFadeIn);
                // Starts the service only when it is not already running, whereas onCreate and
                // onResume start it unconditionally. The spin started above keeps going until the
                // runnable sees a longitude and clears it.
                if (!isMyServiceRunning(SyncLocationService.class)) {
                    startService(new Intent(HomeActivity.this, SyncLocationService.class));
                }
            }
        });
        mLayout_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,CallHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void permission() {
        // All three permissions are asked for together with request code 1.
        // onRequestPermissionsResult does not check the code.
        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!RequestHelper.hasPermissions(HomeActivity.this, PERMISSIONS))
            ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permission() runs again only once everything asked for is granted, so a denial is not
        // asked for again and again.
        if (grantResults.length > 0 && RequestHelper.hasPermissions(HomeActivity.this, permissions))
            permission();
    }

    @Override
    protected void onStart() {
        // Poll the location service every `delay` ms and refresh the location display
        h.postDelayed(runnable = new Runnable() {
            public void run() {
                // A non-null longitude is taken as the sign that a fix exists. Latitude and
                // accuracy are then read from the same service fields and printed.
                if (SyncLocationService.currentLongitude != null) {
                    mLatitude = SyncLocationService.currentLattitude;
                    mLongitude = SyncLocationService.currentLongitude;
                    mAccuracy = SyncLocationService.currentAccuracy;
                    // Once there is a fix, the refresh spin stops. The else branch restarts it on
                    // every tick until a fix arrives.
                    mImage_refresh.clearAnimation();
                    mTxt_lat_long.setText("Lat: " + SyncLocationService.currentLattitude.toString()
                            + " Long: " + SyncLocationService.currentLongitude.toString());
                    mTxt_accuracy.setText("Accuracy : " + SyncLocationService.currentAccuracy.toString());
                    // On a new day the sign-in that waited for a location can go ahead now.
                    if (!SharedP.isSameDay(HomeActivity.this)) {
                        checkLastLogin();
                    }
                } else {
                    mImage_refresh.startAnimation(animationFadeIn);
                    mTxt_lat_long.setText("Finding Location...");
                    mTxt_accuracy.setText("Accuracy...");
                }
                // Reposts itself; onStart stored it in runnable, so onStop can remove it.
                h.postDelayed(this, delay);
            }
        }, delay);


        // The first run happens delay ms after this call, by which time onCreate has already bound
        // the views.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from scheduling or starting the service is only printed, so the update
        // check and call summary below still run.
        try {
            Scheduling.scheduleLocationTracking(getApplicationContext());
            Scheduling.scheduleDataSync(getApplicationContext());
            startService(new Intent(HomeActivity.this, SyncLocationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on every resume, which follows onCreate too, so the update prompt appears
        // once each time the user comes to this screen.
        updateDialogue();

        // Uses a fresh DBHelper on each resume rather than the dbHelper field.
        DBHelper db = new DBHelper(HomeActivity.this);
        db.getReadableDatabase();
        TCPCCall tc = db.getTCPCall();
        // A total of zero hides the summary. For example, a total of 10 with 4 productive calls
        // shows "TC : 10 / PC : 4 / Ratio : " followed by the percentage the model returns, and
        // the bar is set from getProgress.
        if (tc.getTotalCall() > 0) {
            mTcpc_layout.setVisibility(View.VISIBLE);
            mTcpc_progress.setProgress(tc.getProgress());
            mTcpc_text.setText("TC : " + tc.getTotalCall().intValue() + " / PC : " + tc.getProductiveCall().intValue() +
                    " / Ratio : " + tc.getPercentage() + "%");
        } else {
            mTcpc_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Scans the running services for one whose fully qualified class name matches. It returns
     * false when nothing matches.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * The count is stored even when there is no badge view. The view update is posted to the UI
     * thread so this can be called from other threads. A count of 0 makes the badge INVISIBLE,
     * which keeps its space in the layout.
     */
    public void updateHotCount(final int new_hot_number) {
        hot_number = new_hot_number;
        if (ui_hot == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(new_hot_number == 0)
                    ui_hot.setVisibility(View.INVISIBLE);
                else {
                    ui_hot.setVisibility(View.VISIBLE);
                    ui_hot.setText(Integer.toString(new_hot_number));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.log_out) {
            // Logging out needs a location fix, because the server request carries the last polled
            // coordinates.
            if (mLatitude != 0 && mLongitude != 0) {
                mProgressbar.setVisibility(View.VISIBLE);
                JSONObject object = new JSONObject();
                try {
                    // If a put throws, the error is only printed and the request still goes out
                    // with the fields added so far.
                    object.put("Empid", SharedP.getEmployeeId(HomeActivity.this));
                    object.put("latitude", mLatitude);
                    object.put("longitude", mLongitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends the JSON with a GET to the Logout URL from SharedP.
                VolleyHelper.request(HomeActivity.this, Request.Method.GET, SharedP.getReqUrl("Logout"), object, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // When the response has error true, the server's msg is shown and the
                            // user stays logged in. Otherwise the logged-in flag is cleared and
                            // the sync screen opens with action "logout" to finish the job.
                            if (result.getBoolean("error")) {
                                mProgressbar.setVisibility(View.GONE);
                                Toast.makeText(HomeActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                mProgressbar.setVisibility(View.GONE);
                                SharedP.setIsLoggedIn(HomeActivity.this,false);
                                Intent intent = new Intent(HomeActivity.this, NewSyncViewActivity.class);
                                intent.putExtra("action", "logout");
                                startActivity(intent);
                                finish();
                            }
                            // The progress bar is hidden on every path, including when the result
                            // is missing a key and a JSONException is thrown.
                            mProgressbar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mProgressbar.setVisibility(View.GONE);
                    }
                });

           } else {
            Toast.makeText(HomeActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
          }
        }
        else if(id == R.id.sync_data){
            AlertDialog.Builder optionDetail = new AlertDialog.Builder(HomeActivity.this);
            optionDetail.setTitle("Upload Call Data from :");
            // Each entry's position must match the switch below. For example, position 2, "Last 7
            // Days", maps to action "sevenday", and position 5 maps to "sync_all".
            String[] periods = new String[]{"Today", "Yesterday", "Last 7 Days", "Last 15 Days", "This Month", "All"};
            optionDetail.setItems(periods, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(HomeActivity.this, NewSyncViewActivity.class);
                    switch (which) {
                        case 0:
                            intent.putExtra("action", "today");
                            break;
                        case 1:
                            intent.putExtra("action", "yesterday");
                            break;
                        case 2:
                            intent.putExtra("action", "sevenday");
                            break;
                        case 3:
                            intent.putExtra("action", "fifteenday");
                            break;
                        case 4:
                            intent.putExtra("action", "month");
                            break;
                        case 5:
                            intent.putExtra("action", "sync_all");
                            break;
                    }
                    startActivity(intent);
                }
            });
            optionDetail.create().show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by the first back press and reset 2000 ms later. For example, presses at 0 ms and 1500
     * ms close the screen, but presses at 0 ms and 2500 ms only show the Snackbar twice.
     */
    boolean doubleBackToExitPressedOnce=false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        View contentView = findViewById(android.R.id.content);
        Snackbar.make(contentView,"Please click BACK again to exit",Snackbar.LENGTH_SHORT).show();

        // Each press posts its own reset to a new Handler. Earlier resets still run, so the 2000
        // ms window counts from the press that set the flag.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
