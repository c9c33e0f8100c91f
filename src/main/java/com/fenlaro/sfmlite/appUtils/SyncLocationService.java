/*
 * Takes a best-accuracy location fix on each start and stores it through DBHelper. onStartCommand
 * resets the per-run state and, once the permission and GPS checks pass, builds a GoogleApiClient.
 * onConnected then requests high-accuracy fused updates and arms a 6 s timer. onLocationChanged
 * keeps the fix with the smallest accuracy radius in the public static current fields. Either the
 * sixth fix or the timer stops the updates and calls saveLocationintoDatabase, which writes the
 * fix and stops the service. A failed permission or GPS check opens AlertActivity and stops the
 * service instead.
 */
package com.fenlaro.sfmlite.appUtils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fenlaro.sfmlite.app.AlertActivity;

public class SyncLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * These are public and static and are not cleared between starts, so until the first fix of a
     * new run they still hold the previous run's values.
     */
    public static Double currentLongitude;
    public static Double currentLattitude;
    public static Float currentAccuracy;
    /**
     * True from the moment the 6 s timer is armed until it runs; the timer does its work only
     * while this flag is set.
     */
    public Boolean serviceKillerRunning = false;
    private LocationManager locationManager;
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private DBHelper dbhelper;
    private SQLiteDatabase database;
    /**
     * Counts the fixes received since the start; onLocationChanged saves once it reaches 5, which
     * happens on the sixth fix.
     */
    private int location_wait = 0;

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.d("Scheduling", "LocationSyncStarted...");
        // Starts from a very large accuracy radius so that the first fix always replaces it; the
        // best fix is the one with the smallest radius. mLastLocation is cleared so that a run
        // without a fix of its own saves nothing.
        currentAccuracy = 100000f;
        mLastLocation = null;
        location_wait = 0;
        // The manager is fetched once and then reused on later starts.
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // From Android M on, checkLocationPermission checks both the runtime permission and GPS.
        // Before M the permission was granted at install, so only GPS is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkLocationPermission()) {
                buildGoogleApiClient();
            }
        } else {

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSDisabledAlertToUser();
            } else {
                buildGoogleApiClient();
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    /**
     * Builds a Criteria that asks for fine accuracy and allows high power use and cost, without
     * requiring altitude, bearing or speed.
     */
    public static Criteria createFineCriteria()
    {
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_HIGH);
        return c;
    }

    /**
     * Synchronized so that two callers on this instance cannot build and connect clients at the
     * same time. connect returns immediately, and onConnected or onConnectionFailed is called
     * later.
     */
    protected synchronized void buildGoogleApiClient() {
        // A client left connected by an earlier start stops its updates before it is replaced.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        mLocationRequest = new LocationRequest();
        // The intervals are in milliseconds: updates come about every 10 s, and never faster than
        // every 5 s.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without the fine-location permission nothing is requested, so no fix and no timer
        // follow, and the service stays started.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    // The no-argument Handler posts to the looper of the thread running
                    // onConnected. After 6000 ms the runnable tears down the client and tries to
                    // save. If no fix has arrived by then, nothing is saved and the service stays
                    // started until the next start.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (serviceKillerRunning) {
                                    serviceKillerRunning = false;
                                    // Stop receiving location updates
                                    if (mGoogleApiClient != null) {
                                        if (mGoogleApiClient.isConnected()) {
                                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, SyncLocationService.this);
                                            mGoogleApiClient.disconnect();
                                        }
                                        mGoogleApiClient = null;
                                    }
                                    saveLocationintoDatabase();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 6000);
                    serviceKillerRunning = true;
                } else {
                    // If the client is not yet connected here, a new client is built and
                    // connected, which leads back into onConnected.
                    buildGoogleApiClient();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void saveLocationintoDatabase() {
        // Saves nothing until at least one fix has arrived in this run. In that case the service
        // also keeps running, because stopSelf is not reached.
        if (mLastLocation != null && currentAccuracy != null && currentLongitude != null && currentLattitude != null) {
            // A new DBHelper and a new writable database are opened for each save.
            dbhelper = new DBHelper(this);
            database = dbhelper.getWritableDatabase();
            dbhelper.addLocation(database, currentLongitude, currentLattitude, currentAccuracy);
            stopSelf();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        // A fix replaces the stored one only if its radius is strictly smaller. For example, with
        // 12.0 m stored, a 15.0 m fix is ignored and an 8.0 m fix is kept.
        if (currentAccuracy > location.getAccuracy()) {
            currentLattitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            currentAccuracy = location.getAccuracy();
        }

        // location_wait counts from 0 up to 5 over the first five fixes, so the sixth fix triggers
        // the save and resets the counter. The client itself is disconnected only when stopSelf
        // leads to onDestroy.
        if (mGoogleApiClient != null && location_wait == 5) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            saveLocationintoDatabase();
            location_wait = 0;
        } else {
            location_wait++;
        }
    }

    /**
     * Each false result has already opened AlertActivity and called stopSelf, so callers only need
     * to skip building the client.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialogueToUser();
            return false;
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSDisabledAlertToUser();
                return false;
            } else {
                return true;
            }
        }
    }

    private void showGPSDisabledAlertToUser() {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("diaType", "gps");
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, because a
        // service has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void showPermissionDialogueToUser() {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("diaType", "permission");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Removes the updates and disconnects so that no callbacks reach a destroyed service; any
        // error during teardown is only printed.
        try {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
