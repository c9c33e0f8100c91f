/*
 * Stand-in for the Android host (the phone) that runs the app: Robolectric plays the device, and
 * this class is the host's part. startWebService() is the one place that starts the stand-in web
 * service on a free loopback port and points the app at it (SharedP.FINAL_BASE_URL and
 * SharedP.SOCKET_URL); the start and the tests both use it. run() is the start: on a device with
 * location on, whose user grants the permissions the app asks for, it launches LoginActivity, the
 * launcher, and prints what the screen shows; given -Dcode and -Dpin it signs in and prints the
 * next screens. It asserts nothing.
 *
 *   mvn -q test -Dtest=AppHost                      (README.md)
 *   mvn -q test -Dtest=AppHost -Dcode=E100 -Dpin=1234
 */
package com.fenlaro.sfmlite.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.app.LoginActivity;
import com.fenlaro.sfmlite.appUtils.SharedP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Starts the stand-in web service and points the app at it, before the app talks to it. Frames
     * are drawn only as the device's clock runs, as on a phone, so an endless animation (the
     * location spinner) doesn't keep the main looper busy forever.
     */
    public static StandInServer startWebService() throws Exception {
        ShadowChoreographer.setPaused(true);
        StandInServer server = StandInServer.start(0);
        SharedP.FINAL_BASE_URL = server.baseUrl();
        SharedP.SOCKET_URL = "127.0.0.1";
        return server;
    }

    /** Runs the main looper, as the device does, until done says so or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        StandInServer server = startWebService();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.out.println("Web service (stand-in): " + server.baseUrl());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        print(login.get());
        String code = System.getProperty("code"), pin = System.getProperty("pin");
        if (code != null && pin != null) {
            ((EditText) login.get().findViewById(R.id.emp_code)).setText(code);
            ((EditText) login.get().findViewById(R.id.password)).setText(pin);
            login.get().findViewById(R.id.btn_signin).performClick();
            System.out.println("Tapped Sign In as " + code);
            runUntil(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 10000);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent next;
            for (int shown = 0; shown < 3 && (next = shadowOf(app).getNextStartedActivity()) != null; shown++) {
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                runUntil(() -> false, 1500);
                print(screen);
            }
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[field] " + field.getHint() + ": " + field.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
