/*
 * Binds stored NotificationList entries into row_notification views and reuses convertView when
 * the list passes one. Each bind sets the three texts, loads the image with Glide and tints the
 * row by its status. It also sets a click listener that stores the read state through DBHelper,
 * changes the in-memory item to "1" and redraws the list.
 */
package com.fenlaro.sfmlite.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.model.NotificationList;

import java.util.List;

/**
 * A row per stored notification: title, message, time and its image. Unread rows are tinted, and
 * tapping one marks it read, which lowers the unread count HomeActivity reads.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationList> {
    private Activity mActivity;
    private DBHelper dbHelper;

    public NotificationAdapter(List<NotificationList> notificationList, Activity activity) {
        super(activity, R.layout.row_notification, notificationList);
        this.mActivity = activity;
        this.dbHelper = new DBHelper(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_notification, parent, false);
        }
        final NotificationList notification = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(notification.getU_notification_title());
        ((TextView) convertView.findViewById(R.id.txt_message)).setText(notification.getU_notification_message());
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(SharedP.formatTime(notification.getU_notification_timestamp()));
        ImageView image = convertView.findViewById(R.id.img_notification);
        // Glide.with ties the load to the activity's lifecycle, and loading into a recycled
        // ImageView replaces the request it had before.
        Glide.with(mActivity).load(notification.getNotification_image()).into(image);
        // Only a status of exactly "0" gets the tile color; "1", null or any other value is
        // transparent. The background is set on every bind because a recycled view keeps its last
        // tint.
        convertView.setBackgroundResource("0".equals(notification.getU_notification_status()) ? R.color.tile : android.R.color.transparent);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored row is updated first and then the item in memory, so the tint changes
                // at once without reloading from the database; notifyDataSetChanged rebinds the
                // rows.
                dbHelper.notificationMarkAsRead(notification.getU_notification_id());
                notification.setU_notification_status("1");
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
