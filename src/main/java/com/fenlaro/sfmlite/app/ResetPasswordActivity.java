/*
 * Collects the old, new and confirmation passwords, checks them on the device, and sends them with
 * the stored employee code to the "Reset_pin" endpoint through VolleyHelper. The done button and
 * the keyboard's Done action on the confirm field run the same checks. Both copy the field text
 * into the Emp_ fields, which savePasswordData reads, so those fields must be filled before it is
 * called. A reply without an error sets the logged-in flag and replaces this screen with
 * HomeActivity. An error reply clears that flag and shows the server's message.
 */
package com.fenlaro.sfmlite.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {
    TextView mBtn_done;

    EditText mEdit_confirm_pass;
    EditText mEdit_password;
    EditText mEdit_old_pass;


    LinearLayout mProgressbar;

    /**
     * Hold the field text captured at submit time; savePasswordData builds its request from these,
     * not from the views.
     */
    String Emp_confirm_pass;
    String Emp_password;
    String Emp_old_pass;


    // Allows vector drawables from resources on older API levels.
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Reset Password");
        setIDs();

        mBtn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Emp_old_pass = mEdit_old_pass.getText().toString();
                Emp_confirm_pass = mEdit_confirm_pass.getText().toString();
                Emp_password = mEdit_password.getText().toString();


                // Checks stop at the first failure, so only one field shows an error at a time;
                // e.g. old "a", new "abc", confirm "abd" passes the three length checks and only
                // the confirm field is flagged. Whitespace counts as input and the match is exact
                // and case-sensitive.
                if (Emp_old_pass.length() == 0) {
                    mEdit_old_pass.setError("Please Enter Old Password");
                } else if (Emp_password.length() == 0) {
                    mEdit_password.setError("Please Enter Password");
                } else if (Emp_confirm_pass.length() == 0) {
                    mEdit_confirm_pass.setError("Please Enter Confirm Password");
                } else if (!Emp_password.equals(Emp_confirm_pass)) {
                    mEdit_confirm_pass.setError("Password Not Match!!");
                } else {
                    savePasswordData();
                }
            }
        });

        mEdit_confirm_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled and consumed with true; any other action returns
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Emp_old_pass = mEdit_old_pass.getText().toString();
                    Emp_confirm_pass = mEdit_confirm_pass.getText().toString();
                    Emp_password = mEdit_password.getText().toString();

                    if (Emp_old_pass.length() == 0) {
                        mEdit_old_pass.setError("Please Enter Old Password");
                    } else if (Emp_password.length() == 0) {
                        mEdit_password.setError("Please Enter Password");
                    } else if (Emp_confirm_pass.length() == 0) {
                        mEdit_confirm_pass.setError("Please Enter Confirm Password");
                    } else if (!Emp_password.equals(Emp_confirm_pass)) {
                        mEdit_confirm_pass.setError("Password Not Match!!");
                    } else {
                        savePasswordData();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void setIDs() {
        mEdit_confirm_pass = findViewById(R.id.confirm_pwd);
        mEdit_password = findViewById(R.id.password);
        mEdit_old_pass = findViewById(R.id.old_password);

        mBtn_done = findViewById(R.id.btn_done);
        mProgressbar = findViewById(R.id.progress_bar);
    }

    private void savePasswordData() {
        // The overlay is shown before the request; each path through onSuccess, including a
        // JSONException, hides it again at the end.
        mProgressbar.setVisibility(View.VISIBLE);

        JSONObject mParam = new JSONObject();
        try {
            // If a put throws, the trace is printed and the request still goes out with whichever
            // keys were already added.
            mParam.put("Empcode", SharedP.getEmployeeCode(this));
            mParam.put("Newpin", Emp_password);
            mParam.put("Oldpin", Emp_old_pass);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // The parameters go with a GET request; only onSuccess is overridden, so nothing here
        // reacts to a failed request.
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("Reset_pin"), mParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A missing or non-boolean "error" key throws JSONException, which skips both
                    // branches and is caught below.
                    boolean error = jsonObject.getBoolean("error");
                    if (error) {
                        mProgressbar.setVisibility(View.GONE);
                        SharedP.setIsLoggedIn(ResetPasswordActivity.this, false);

                        Toast.makeText(ResetPasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only this exact server text marks the old-password field; any other
                        // error message appears just as the toast.
                        if (jsonObject.getString("msg").equals("Your Pin is Invalid")) {
                            mEdit_old_pass.setError("Your Old Pin Is Invalid");
                        }

                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        Intent i = new Intent(ResetPasswordActivity.this, HomeActivity.class);
                        SharedP.setIsLoggedIn(ResetPasswordActivity.this, true);
                        startActivity(i);
                        // Finishing removes this screen so Back from HomeActivity does not return
                        // to the reset form.
                        finish();
                    }
                    mProgressbar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }
}
