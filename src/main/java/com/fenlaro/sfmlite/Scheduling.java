package com.fenlaro.sfmlite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenlaro.sfmlite.appUtils.SyncLocationService;

/**
 * Schedules the recurring background work. Each schedule has a fixed identity (the same
 * PendingIntent, the same job id), so calling again replaces it instead of adding a second one.
 */
public class Scheduling {
    private static final long LOCATION_INTERVAL = 15 * 60 * 1000;
    private static final long DATA_SYNC_INTERVAL = 15 * 60 * 1000;
    private static final int DATA_SYNC_JOB_ID = 1;

    /**
     * Starts SyncLocationService again every LOCATION_INTERVAL through AlarmManager.
     */
    public static void scheduleLocationTracking(Context context) {
        Intent intent = new Intent(context, SyncLocationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + LOCATION_INTERVAL, LOCATION_INTERVAL, pendingIntent);
    }

    /**
     * Runs SyncDataJobService every DATA_SYNC_INTERVAL while a network is available.
     */
    public static void scheduleDataSync(Context context) {
        JobInfo job = new JobInfo.Builder(DATA_SYNC_JOB_ID, new ComponentName(context, SyncDataJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(DATA_SYNC_INTERVAL)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }
}
