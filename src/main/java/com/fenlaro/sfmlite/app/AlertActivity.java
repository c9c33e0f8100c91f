/*
 * Shows one of two location prompts, chosen by the "diaType" extra. Only "permission" asks for
 * fine location; any other value, or no extra, shows the GPS dialog. A granted permission starts
 * SyncLocationService again, and every path, whether grant, denial or either button, finishes the
 * activity.
 */
package com.fenlaro.sfmlite.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenlaro.sfmlite.appUtils.SyncLocationService;

/**
 * Opened by SyncLocationService when it can't read the location. "gps" asks the user to turn
 * location on in the settings; "permission" asks for fine location and, once granted, starts the
 * service again. Either way the screen closes itself after.
 */
public class AlertActivity extends AppCompatActivity {
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constant is on the left, so a missing extra is a null here and leads to the GPS
        // dialog rather than an exception.
        if ("permission".equals(getIntent().getStringExtra("diaType"))) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            // The dialog can't be cancelled, so back or a tap outside won't close it; it ends only
            // through a button, and both buttons call finish.
            new AlertDialog.Builder(this)
                    .setTitle("Location is off")
                    .setMessage("Turn on GPS so that your location can be recorded.")
                    .setCancelable(false)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings screen is started before finish, so the user lands on
                            // it instead of returning to whatever was under this activity.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can deliver empty results, which the length check treats as a
        // denial; only index 0 is read because one permission was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, SyncLocationService.class));
        }
        // Finishes whatever the answer, so a denial leaves nothing on screen and the service is
        // simply not restarted.
        finish();
    }
}
