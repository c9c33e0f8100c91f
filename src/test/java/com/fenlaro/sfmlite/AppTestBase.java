package com.fenlaro.sfmlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.SyncLocationService;
import com.fenlaro.sfmlite.host.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.StandInServer;

/**
 * What every job test starts from: a fresh app process on a device with location on and its
 * permissions granted, and the stand-in web service the app is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected Application app;
    protected LocationManager locationManager;

    @Before
    public void startDevice() throws Exception {
        server = AppHost.startWebService();
        app = RuntimeEnvironment.getApplication();
        // statics live as long as the process, which a new test starts afresh
        SyncLocationService.currentLongitude = null;
        SyncLocationService.currentLattitude = null;
        SyncLocationService.currentAccuracy = null;
        SharedP.newArived = true;
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores what a sign-in as E100 leaves behind, with today's action type. */
    protected void signIn(int actionType) {
        SharedP.setEmployeeCode(app, "E100");
        SharedP.setEmployeeId(app, "1");
        SharedP.setActionType(app, actionType);
        SharedP.setIsLoggedIn(app, true);
    }

    protected static boolean await(BooleanSupplier done) {
        return AppHost.runUntil(done, 15000);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run, so the screens' one-second location polls come round. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idleFor(100);
    }

    /** The first view of that type in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of that type in the tree, depth first. */
    protected static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first call of that name the stand-in web service received, or null. */
    protected JsonObject received(String name) {
        synchronized (server) {
            for (JsonObject call : server.received) {
                if (call.get("name").getAsString().equals(name)) {
                    return call.getAsJsonObject("data");
                }
            }
        }
        return null;
    }

    protected JsonObject awaitCall(String name) {
        await(() -> received(name) != null);
        return received(name);
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The class of the next screen the app started, or null. */
    protected String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Runs SyncLocationService as the screens start it and lets the GPS provider report a fix.
     */
    protected SyncLocationService feedLocation(double latitude, double longitude, float accuracy) {
        SyncLocationService service = Robolectric.buildService(SyncLocationService.class).create().startCommand(0, 1).get();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        return service;
    }

    /** Whether the screen's handler field still holds a posted callback, such as its location poll. */
    protected static boolean polls(Activity screen, String handlerField) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(screen, handlerField), "hasMessagesOrCallbacks");
    }

    /**
     * Answers the screen's last permission request with only the first permission granted, as a
     * user who allows one and denies the rest; true if the screen then asks again.
     */
    protected static boolean asksAgainWhenOnlyTheFirstIsGranted(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        String[] permissions = asked.requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        results[0] = PackageManager.PERMISSION_GRANTED;
        screen.onRequestPermissionsResult(1, permissions, results);
        return shadowOf(screen).getLastRequestedPermission() != asked;
    }

    protected DBHelper db() {
        return new DBHelper(app);
    }
}
