/*
 * Shows stored notifications in a list. onCreate clears SharedP.newArived, reads every row from
 * DBHelper.getNotifications and hands the rows to a NotificationAdapter. The back key returns to
 * HomeActivity instead of to whichever screen opened this one.
 */
package com.fenlaro.sfmlite.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.adapter.NotificationAdapter;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.model.NotificationList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationListActivity extends AppCompatActivity {
    DBHelper dbHelper;
    private NotificationAdapter notificationAdapter;
    private ListView mNotification_list;
    private List<NotificationList> arrayList;
    HashMap<String, String> Hash_file_maps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Clears the static new-arrival flag as soon as the list is opened.
        SharedP.newArived = false;
        dbHelper = new DBHelper(this);
        setIds();
        getNotificationData();
    }

    private void setIds() {
        Hash_file_maps = new HashMap<>();
        mNotification_list = findViewById(R.id.notification_list);
        arrayList = new ArrayList<>();
    }

    //Get Notification Data From DB
    private void getNotificationData() {
        arrayList = dbHelper.getNotifications();
        // With no rows no adapter is set, so the list stays empty.
        if (arrayList.size() > 0) {
            Log.d("NTitle", "Size: " + arrayList.size());
            notificationAdapter = new NotificationAdapter(arrayList, NotificationListActivity.this);
            mNotification_list.setAdapter(notificationAdapter);
            notificationAdapter.notifyDataSetChanged();
        }
    }

    //allow back press on key back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string; the repeat-count check acts only on the
        // first press and ignores auto-repeat while the key is held.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // super.onBackPressed is not called, so this screen is not finished directly;
        // FLAG_ACTIVITY_CLEAR_TOP closes it, along with everything else above HomeActivity, when
        // HomeActivity is already in the task.
        Intent setIntent = new Intent(NotificationListActivity.this, HomeActivity.class);
        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setIntent);
    }
}
