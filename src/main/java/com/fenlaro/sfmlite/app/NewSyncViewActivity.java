/*
 * Shows live sync progress. onCreate reads the sync action from the intent, starts NewSyncService
 * and registers a local receiver for "ProgressUpdate" broadcasts. Each broadcast drives the
 * progress bar (download as primary progress, upload as secondary), the status label and an
 * appended log of the json text, which then scrolls to the bottom.
 */
package com.fenlaro.sfmlite.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.newService.NewSyncService;

public class NewSyncViewActivity extends AppCompatActivity {

    TextView logWindow, progressInfoTV;
    ProgressBar progressBar;
    ScrollView scrollView;
    /**
     * Static, so the chosen action outlives this instance and can be read without a reference to
     * it; it is set in onCreate before the service starts.
     */
    public static String action = "sync_all";
    private NewSyncViewActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sync_view_activity);
        mContext = NewSyncViewActivity.this;
        logWindow = findViewById(R.id.info);
        progressInfoTV = findViewById(R.id.progressInfo);
        progressBar = findViewById(R.id.progress_bar);
        scrollView = findViewById(R.id.scrollView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Any exception while reading the extras, such as an intent that has none, sets action to
        // "today".
        try {
            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            action = b.getString("action");
            Log.d("action :  ",action);
        } catch (Exception e){
            action = "today";
            e.printStackTrace();
        }
        startService(new Intent(getApplicationContext(), NewSyncService.class));
        // Registered after the service is started; local broadcasts sent before this point are not
        // delivered to the receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("ProgressUpdate"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String progressInfo;
            int down_progress = 0, up_progress = 0;
            String jsonstring = "";
            try {
                down_progress = intent.getIntExtra("down_progress", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                up_progress = intent.getIntExtra("up_progress", 0);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                progressInfo = intent.getStringExtra("progressInfo");
            } catch (Exception e){
                e.printStackTrace();
                progressInfo = "";
            }
            try {
                jsonstring = intent.getStringExtra("json");
            }catch (Exception e){
                e.printStackTrace();
            }

            // The bar leaves indeterminate mode on the first broadcast and stays determinate
            // afterwards.
            if(progressBar.isIndeterminate()){
                progressBar.setIndeterminate(false);
            }
            progressBar.setSecondaryProgress(up_progress);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // From Android N the progress change is animated.
                progressBar.setProgress(down_progress, true);
            } else {
                progressBar.setProgress(down_progress);
            }
            progressInfoTV.setText(progressInfo);
            // Only the exact text "Sync Completed" shows the completion icon; any other text
            // clears it.
            if(progressInfo.equals("Sync Completed")){
                progressInfoTV.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_complete,0);
            } else {
                progressInfoTV.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }

            logWindow.append("\n\n"+jsonstring);
            // Takes the text after the last space for logging. With no space, lastIndexOf gives
            // -1, so the whole string is kept; "Synced 12 rows" gives "rows".
            String word = jsonstring.substring(jsonstring.lastIndexOf(" ") + 1);
            Log.d("lastWord :  ",word);

            logWindow.setKeepScreenOn(true);
            // Posted so the scroll happens after the appended text has been laid out; scrolling at
            // once would stop short of the new bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
