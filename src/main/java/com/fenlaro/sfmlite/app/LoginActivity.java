/*
 * Runs the sign-in screen. On start it creates a low-importance notification channel (Android O
 * and later) and subscribes to the sfm_lite messaging topic, then either jumps straight to
 * HomeActivity when SharedP reports a login or wires up the login form. Sign-in, from the button
 * or the keyboard's Done action, validates the two fields into the shared Emp_code and
 * Emp_password fields, requires location services and then calls saveEmployeeData, which sends the
 * credentials and branches on the reply's pin_status. A separate overlay sends a forgotten-PIN
 * request for an employee code, and reaching HomeActivity requires the location and storage
 * permissions handled by permission() and its result callback.
 */
package com.fenlaro.sfmlite.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.appUtils.RequestHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    //variables for UI views
    EditText mEmp_id, mEdit_emp_code, mEdit_password;
    TextView mBtn_signin, mBtn_done, mBtn_forgot;
    ImageView mImg_dismiss;
    RelativeLayout mForgot_layout;
    LinearLayout mProgressbar;
    /**
     * Emp_code and Emp_password are filled by the sign-in handlers just before saveEmployeeData
     * reads them; emp_code holds the code typed into the forgot-PIN overlay.
     */
    String Emp_code, Emp_password, emp_code;
    View view;
    /**
     * Request code passed to startResolutionForResult when the location settings dialog is shown.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Channels exist only from API 26; this runs on every launch, and creating a channel with
        // an id that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
        FirebaseMessaging.getInstance().subscribeToTopic("sfm_lite");
        //create login screen
        if (SharedP.getIsLoggedIn(LoginActivity.this)) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            LoginActivity.this.finish();
        } else {
            showLoginScreen();
        }
    }

    //creating login screen view and click events
    private void showLoginScreen() {
        setIDs();
        // When SharedP already holds an employee code (not "" and not the text "null"), the code
        // field and the view with id view are hidden. onResume still writes the stored code into
        // that hidden field, so the sign-in check below reads it and the user only types the PIN.
        if(SharedP.getEmployeeCode(LoginActivity.this).equals("") || SharedP.getEmployeeCode(LoginActivity.this).equals(null) || SharedP.getEmployeeCode(LoginActivity.this).equals("null") ){
        } else {
            mEdit_emp_code.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        mBtn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at tap time into the shared fields; an empty code is
                // reported before the password is checked, so only one error shows at a time.
                Emp_code = mEdit_emp_code.getText().toString();
                Emp_password = mEdit_password.getText().toString();
                if (Emp_code.length() == 0) {
                    mEdit_emp_code.setError("Please Enter Employee Code");
                } else if (Emp_password.length() == 0) {
                    mEdit_password.setError("Please Enter Password");
                } else {
                    // Login proceeds only with location services on; otherwise the settings dialog
                    // is shown and this tap ends there, so the user signs in again after enabling
                    // location.
                    if(SharedP.isLocationServiceEnabled(LoginActivity.this)){
                        saveEmployeeData();

                    } else{
                        showSettingDialog(LoginActivity.this);
                    }
                }
            }
        });

        // Repeats the button's checks for the keyboard's Done action; returning true only for Done
        // lets every other editor action keep its default handling.
        mEdit_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Emp_code = mEdit_emp_code.getText().toString();
                    Emp_password = mEdit_password.getText().toString();
                    if (Emp_code.length() == 0) {
                        mEdit_emp_code.setError("Please Enter Employee Code");
                    } else if (Emp_password.length() == 0) {
                        mEdit_password.setError("Please Enter Password");
                    } else {
                        if(SharedP.isLocationServiceEnabled(LoginActivity.this)){
                            saveEmployeeData();

                        } else {
                            showSettingDialog(LoginActivity.this);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Opens the forgot-PIN overlay and pre-fills it with the stored employee code when one
        // exists, otherwise leaving whatever text is already there.
        mBtn_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForgot_layout.setVisibility(View.VISIBLE);
                if(SharedP.getEmployeeCode(LoginActivity.this).equals("") || SharedP.getEmployeeCode(LoginActivity.this).equals(null) || SharedP.getEmployeeCode(LoginActivity.this).equals("null") ){
                } else {
                    mEmp_id.setText(SharedP.getEmployeeCode(LoginActivity.this));
                }
            }
        });
        mImg_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForgot_layout.setVisibility(View.GONE);
            }
        });

        // Sends the overlay's code to the forgot_pin endpoint while the progress bar shows;
        // mEmp_id.length() counts the characters currently in the field.
        mBtn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emp_code = mEmp_id.getText().toString();
                if (mEmp_id.length() == 0) {
                    mEmp_id.setError("Enter Employee Code");
                } else {
                    mProgressbar.setVisibility(View.VISIBLE);
                    final JSONObject params = new JSONObject();
                    try {
                        params.put("Empcode", emp_code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //forgot credential service call
                    VolleyHelper.request(LoginActivity.this, Request.Method.GET, SharedP.getReqUrl("forgot_pin"), params, new VolleyHelper.CallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // With error true the progress bar is hidden, the overlay stays
                                // open and the reply's msg is shown; otherwise the overlay closes
                                // and a confirmation toast is shown.
                                Boolean error = response.getBoolean("error");
                                if (error) {
                                    mProgressbar.setVisibility(View.GONE);
                                    Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    mProgressbar.setVisibility(View.GONE);
                                    mForgot_layout.setVisibility(View.GONE);
                                    Toast.makeText(LoginActivity.this, "Your Request Successfully Submitted", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
    }


    //permission for read, write external storage and access location
    private void permission() {
        // All three permissions must be granted before HomeActivity opens; when any is missing the
        // system prompt appears and the flow continues in onRequestPermissionsResult.
        String[] MULTIPERMISSIONS = {  android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!RequestHelper.hasPermissions(this, MULTIPERMISSIONS)) {
            ActivityCompat.requestPermissions(this, MULTIPERMISSIONS, 1);
        } else {
            // The logged-in flag is set only here, once permissions are in place, so a later
            // onCreate goes straight to HomeActivity.
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            SharedP.setIsLoggedIn(LoginActivity.this, true);
            LoginActivity.this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request code, permission() runs again only once all three are granted, and
        // continues to HomeActivity; any denial leaves the user on the login screen, not asked
        // again and again.
        if (grantResults.length > 0
                && RequestHelper.hasPermissions(this, permissions)) {
            permission();
        }
    }

    //service call for login
    private void saveEmployeeData() {
        // Builds the login request from Emp_code and Emp_password, which the sign-in handlers set
        // before calling this.
        mProgressbar.setVisibility(View.VISIBLE);
        final JSONObject params = new JSONObject();

        try {
            params.put("Empcode", Emp_code);
            params.put("Pin", Emp_password);

            // Prefers the token stored in SharedP; if none is stored, asks Firebase for the
            // current one, and leaves FcmToken out entirely when that is null or throws.
            if(SharedP.getFcmToken(this) != null){
                params.put("FcmToken",SharedP.getFcmToken(this));
            } else {
                try{
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    if(refreshedToken != null){
                        params.put("FcmToken",refreshedToken);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("loginraw", "Empcode: " + Emp_code);
        // GET to the Login_V2 endpoint; the callback runs only on success, and the reply's error
        // flag decides between showing its msg and completing the login.
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("Login_V2"), params, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                String json = gson.toJson(response);
                Log.d("loginraw reponse", json);
                try {
                    Boolean error = response.getBoolean("error");
                    if (error) {
                        mProgressbar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("json--", new Gson().toJson(response));
                        mProgressbar.setVisibility(View.GONE);
                        // pin_status chooses the route: "0" stores the action type and goes
                        // through permission() to HomeActivity, "1" stores it and opens
                        // ResetPasswordActivity, and anything else clears the logged-in flag and
                        // shows the server's msg.
                        String pin_status = response.getString("pin_status");
                        Integer action_type = response.getInt("action_type");
                        String emp_code = response.getString("Empcode");
                        // The typed code is stored first and then replaced two calls later by the
                        // Empcode the server returns, so the saved value is the server's form of
                        // the code.
                        SharedP.setEmployeeCode(LoginActivity.this, Emp_code);
                        String emp_id = response.getString("Employee_id");
                        SharedP.setEmployeeId(LoginActivity.this, emp_id);
                        SharedP.setEmployeeCode(LoginActivity.this, emp_code);
                        if (pin_status.equals("0")) {
                            SharedP.setActionType(LoginActivity.this, action_type);
                            permission();
                        } else if (pin_status.equals("1")) {
                            SharedP.setActionType(LoginActivity.this, action_type);
                            Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }else {
                            SharedP.setIsLoggedIn(LoginActivity.this, false);
                            Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    mProgressbar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden again after the try block so the progress bar also disappears when a
                // JSONException stops the branches above.
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds every view the listeners use; it must run before any of them is touched, which is why
     * showLoginScreen calls it first.
     */
    private void setIDs() {
        mEdit_emp_code = findViewById(R.id.emp_code);
        mEdit_password = findViewById(R.id.password);
        mEmp_id = findViewById(R.id.emp_id);
        mBtn_signin = findViewById(R.id.btn_signin);
        mBtn_done = findViewById(R.id.btn_done);
        mProgressbar = findViewById(R.id.progress_bar);
        mBtn_forgot = findViewById(R.id.btn_forgot);
        mForgot_layout = findViewById(R.id.mForgot_layout);
        mImg_dismiss = findViewById(R.id.img_dismiss);
        view = findViewById(R.id.view);

        TextView textView = findViewById(R.id.hyperlink);
        String linkText = "Product By : <a href='http://www.product-vendor.example//'>Example Vendor Company</a>";
        // Html.fromHtml turns the anchor into a clickable span, and LinkMovementMethod makes taps
        // on it open the link.
        Spanned htmlText = Html.fromHtml(linkText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(htmlText);
    }

    //set employee code text on resume
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen returns, putting the stored employee code
        // back into the code field; this is what fills the field when showLoginScreen has hidden
        // it.
        if(SharedP.getEmployeeCode(LoginActivity.this).equals("") || SharedP.getEmployeeCode(LoginActivity.this).equals(null) || SharedP.getEmployeeCode(LoginActivity.this).equals("null") ){
        } else {
            mEdit_emp_code.setText(SharedP.getEmployeeCode(LoginActivity.this));
        }
    }

    /**
     * Asks Google Play services whether the device's location settings satisfy a high-accuracy
     * request and, when the user can fix them, shows the system dialog to turn location on. The
     * context argument is used only to build the client.
     */
    private void showSettingDialog(Context context) {

        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        client.connect();

        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(5 * 1000);  // 5 seconds, in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow(true) shows the dialog without the option that suppresses future dialogs
        // from this app.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        // The result arrives asynchronously and only logs or shows the dialog; nothing here
        // restarts the login.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was only needed for this check.
                client.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(LoginActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
}
