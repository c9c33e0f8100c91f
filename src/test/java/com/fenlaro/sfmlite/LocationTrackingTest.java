/*
 * Drives the location service with simulated GPS fixes and checks which fix it stores and when it
 * stops. It also checks the alert screen the service opens when permission or GPS is missing.
 * Finally it checks that scheduling the tracking alarm and the sync job twice leaves one of each.
 * Fixes go through the shadow location manager, and stored rows are read back from the location
 * upload payload.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.app.AlertActivity;
import com.fenlaro.sfmlite.appUtils.SyncLocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Location tracking, its alerts, and the schedules that start it and the data sync. */
public class LocationTrackingTest extends AppTestBase {

    /**
     * Longitude is fixed at 77.5, so latitude alone tells the fixes apart. Idling delivers each
     * fix before the next one is sent.
     */
    private void fix(double latitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(77.5);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private JSONArray storedLocations() throws Exception {
        JSONObject upload = db().uploadLocation(app);
        // uploadLocation returns null when nothing is stored, and that case maps to an empty
        // array.
        return upload == null ? new JSONArray() : upload.getJSONArray("Location");
    }

    @Test
    public void theBestOfSixFixesIsStored() throws Exception {
        // feedLocation starts the service with a first fix at accuracy 20; the five fixes below
        // bring the total to six.
        SyncLocationService service = feedLocation(12.1, 77.5, 20f);
        fix(12.2, 8f);
        fix(12.3, 15f);
        fix(12.4, 30f);
        fix(12.5, 12f);
        // After five fixes nothing is stored yet.
        assertEquals(0, storedLocations().length());
        fix(12.6, 25f);

        // The sixth fix ends the run. The smallest accuracy, 8 m at latitude 12.2, is stored once
        // and the service stops itself.
        JSONArray stored = storedLocations();
        assertEquals(1, stored.length());
        assertEquals(12.2, stored.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals(8.0, stored.getJSONObject(0).getDouble("accuracy"), 1e-9);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void afterSixSecondsTheBestSoFarIsStored() throws Exception {
        SyncLocationService service = feedLocation(12.1, 77.5, 20f);
        fix(12.2, 9f);
        // Only two fixes arrive, so the 6 s limit ends the run and stores the better one, accuracy
        // 9 against 20.
        idleFor(6000);

        assertEquals(12.2, storedLocations().getJSONObject(0).getDouble("latitude"), 1e-9);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aLaterRunWithoutAFixStoresNothing() throws Exception {
        feedLocation(12.1, 77.5, 20f);
        idleFor(6000);
        // A second start with start id 2 gets no fix. After its 6 s nothing more is stored, so the
        // count stays at the first run's one row.
        Robolectric.buildService(SyncLocationService.class).create().startCommand(0, 2);
        idleFor(6000);

        assertEquals(1, storedLocations().length());
    }

    private Intent alertFromService() {
        // Starting the service while permission or GPS is missing makes it stop itself and open
        // AlertActivity; the returned intent names the case in diaType.
        SyncLocationService service = Robolectric.buildService(SyncLocationService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        return alert;
    }

    @Test
    public void withoutPermissionTheAlertAsksForItAndStartsTrackingOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent alert = alertFromService();
        assertEquals("permission", alert.getStringExtra("diaType"));

        AlertActivity screen = open(AlertActivity.class, alert).get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a grant restarts the location service and closes the alert.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SyncLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withGpsOffTheAlertOpensTheLocationSettings() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent alert = alertFromService();
        assertEquals("gps", alert.getStringExtra("diaType"));

        AlertActivity screen = open(AlertActivity.class, alert).get();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
        // No fix was taken, so the shared longitude stays null.
        assertNull(SyncLocationService.currentLongitude);
    }

    @Test
    public void schedulingAgainReplacesTheSchedule() {
        Scheduling.scheduleLocationTracking(app);
        Scheduling.scheduleLocationTracking(app);
        Scheduling.scheduleDataSync(app);
        Scheduling.scheduleDataSync(app);

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Scheduling again replaces the earlier schedule instead of adding one. This leaves one
        // alarm, whose pending intent starts SyncLocationService, and one periodic job for
        // SyncDataJobService.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Intent tracking = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SyncLocationService.class.getName(), tracking.getComponent().getClassName());
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo sync = jobs.getAllPendingJobs().get(0);
        assertEquals(SyncDataJobService.class.getName(), sync.getService().getClassName());
        assertTrue(sync.isPeriodic());
    }
}
