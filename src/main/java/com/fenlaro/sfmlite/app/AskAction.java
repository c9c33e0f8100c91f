/*
 * Lets a logged-in employee report one of four choices to the server, each sent with the current
 * position: solo call, joint call, absent or other work. A repeating main-thread poll started in
 * onStart copies the latest fix from SyncLocationService into mLatitude and mLongitude, and every
 * option checks those values before it does anything. Joint call first fetches a colleague list to
 * fill a spinner, while absent and other work first ask for text in a dialog. All four paths end
 * in sendActiontoServer, which on success stores the returned action type and replaces this screen
 * with HomeActivity.
 */
package com.fenlaro.sfmlite.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.Scheduling;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.SyncLocationService;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskAction extends AppCompatActivity {
    private ScrollView mAskActionLayout;
    private LinearLayout mAskActionProgress, mLayout_SOLO_CALL, mLayout_JOINT_CALL, mLayout_ABSENT, mLayout_ON_OTHER_WORK;
    private Button mLogoutButton;
    /**
     * Colleague list from the last get_join_emp reply; spinner position i reads entry i of this
     * array.
     */
    private JSONArray employeeResultJson;
    /**
     * The user_id of the spinner's current choice, or null when nothing is selected; the
     * joint-call Submit button sends only when it is set.
     */
    private String joinedEmpID;
    private DBHelper dbHelper;
    SQLiteDatabase database;
    Runnable runnable;
    /**
     * Together with delay, drives the location poll that onStart posts; delay is in milliseconds,
     * so the fix is re-read once a second.
     */
    Handler h = new Handler();
    int delay = 1000;
    /**
     * Last fix copied from SyncLocationService; these stay 0 until a poll finds a longitude, and
     * each option refuses to act while latitude or longitude is exactly 0.
     */
    private double mLatitude;
    private double mLongitude;
    private float mAccuracy;
    private String TAG = "AskAction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_action);
        dbHelper      = new DBHelper(this);
        // setIDs must run before setListner, which attaches listeners to the views it looks up.
        setIDs();
        setListner();
    }


    private void setIDs() {
        mAskActionLayout = findViewById(R.id.askaction_layout);
        mAskActionProgress = findViewById(R.id.progress_bar);
        mLayout_SOLO_CALL = findViewById(R.id.layout_solo_call);
        mLayout_JOINT_CALL = findViewById(R.id.layout_joint_call);
        mLayout_ABSENT = findViewById(R.id.layout_absent);
        mLayout_ON_OTHER_WORK = findViewById(R.id.layout_on_other_work);
        mLogoutButton = findViewById(R.id.logout);
    }


    private void setListner() {
        mLayout_SOLO_CALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database = dbHelper.getWritableDatabase();
				Log.d(TAG, "Click mLatitude--"+mLatitude+"--"+"mLongitude----"+mLongitude+"----mAccuracy--"+mAccuracy);
               // Both coordinates must be non-zero; if either one is exactly 0, the action is
               // refused with a toast.
               if(mLatitude != 0 && mLongitude !=  0){
					// Solo call sends action type 1 with no colleague and no remarks.
					sendActiontoServer(1, null, null);
				}else{
					Toast.makeText(AskAction.this, "No location found", Toast.LENGTH_SHORT).show();					
				}
            }
        });

        mLayout_JOINT_CALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view stays up until the colleague request answers or the location
                // check fails.
                mAskActionProgress.setVisibility(View.VISIBLE);
                if(mLatitude != 0 && mLongitude !=  0){
						JSONObject object = new JSONObject();
						try {
							object.put("Empid", SharedP.getEmployeeId(AskAction.this));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The server returns colleagues for this employee id; the reply must carry
						// an error flag and, when that is false, an emp_list array.
						VolleyHelper.request(AskAction.this, Request.Method.GET, SharedP.getReqUrl("get_join_emp"), object, new VolleyHelper.CallBack() {
							@Override
							public void onSuccess(JSONObject result) {
								mAskActionProgress.setVisibility(View.GONE);
								try {
									// A true error flag shows the server's msg, and no dialog
									// opens.
									if (result.getBoolean("error")) {
										Toast.makeText(AskAction.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
									} else {
									
										employeeResultJson = result.getJSONArray("emp_list");
										View view = getLayoutInflater().inflate(R.layout.spinner_dialog_box, null);
										Spinner selectJointCallSpinner = view.findViewById(R.id.spinner_join_emp);
										
										// Spinner positions match emp_list indexes, because
										// convertSpinnerJson adds a row for every entry, with an
										// empty name where none can be read.
										selectJointCallSpinner.setAdapter(new ArrayAdapter<String>(AskAction.this, R.layout.spinner_dropdown_item, convertSpinnerJson(employeeResultJson))); 
										selectJointCallSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
												try {
													// Each selection replaces joinedEmpID with that
													// entry's user_id; if the read fails, the previous
													// value stays and a toast is shown.
													joinedEmpID = employeeResultJson.getJSONObject(pos).getString("user_id");
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(AskAction.this, "Something Going Wrong", Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onNothingSelected(AdapterView<?> adapterView) {
												joinedEmpID = null;
												Toast.makeText(AskAction.this, "Please Select an Employee", Toast.LENGTH_SHORT).show();
											}
										});
										Log.d("FirstLogin", "Result: " + result.toString());
										final AlertDialog.Builder builder = new AlertDialog.Builder(AskAction.this);
										builder.setTitle("With whom you doing Join Call?");
										builder.setView(view);
										// The positive button gets a null listener here and its
										// real one after show(), because getButton only returns it
										// once the dialog is shown, and a listener set on the
										// button directly keeps the dialog open when no colleague
										// is chosen.
										builder.setPositiveButton("Submit", null);
										builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});

										final AlertDialog dialog = builder.create();
										dialog.show();
										Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
										b.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// With no colleague chosen, the tap does nothing and
												// the dialog stays up.
												if (joinedEmpID != null) {
													// Joint call sends type 2 with the chosen user_id.
													sendActiontoServer(2, joinedEmpID, null);
													dialog.dismiss();
												}
											}
										});

									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AskAction.this, "Network Parsing Error", Toast.LENGTH_SHORT).show();
								}

							}
						});
					
				}else{
					mAskActionProgress.setVisibility(View.GONE);
					Toast.makeText(AskAction.this, "No location found", Toast.LENGTH_SHORT).show();					
				}

            }
        });

        mLayout_ABSENT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAskActionProgress.setVisibility(View.VISIBLE);
                if(mLatitude != 0 && mLongitude !=  0){
					// Progress is hidden again at once, because this path waits on the user, not
					// the network.
					mAskActionProgress.setVisibility(View.GONE);
					final AlertDialog.Builder builder = new AlertDialog.Builder(AskAction.this);
					final EditText userInput = new EditText(AskAction.this);
					// The EditText is wrapped in a FrameLayout so that the side margins below
					// apply inside the dialog.
					FrameLayout container = new FrameLayout(AskAction.this);
					FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
					params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
					container.addView(userInput);
					userInput.setLayoutParams(params);
					builder.setTitle("Why you being Absent?");
					builder.setView(container);

					builder.setPositiveButton("Submit", null);
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					final AlertDialog dialog = builder.create();
					dialog.show();
					// As with the joint-call dialog, the listener is set after show() so that a
					// failed check keeps the dialog open.
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Input is trimmed, so text that is only whitespace counts as empty:
							// it sets an error on the field and leaves the dialog open.
							String remarks = userInput.getText().toString().trim();
							if(remarks == null || remarks.isEmpty() ) {
								userInput.setError("Please Enter Reason");
								Toast.makeText(AskAction.this, "Please Enter Reason.", Toast.LENGTH_SHORT).show();
							}
							else{
								// Absent sends type 5, with the reason as Remarks and no
								// colleague.
								sendActiontoServer(5, null, remarks);
								dialog.dismiss();
							 }
						}
					});
				}else{
					mAskActionProgress.setVisibility(View.GONE);
					Toast.makeText(AskAction.this, "No location found", Toast.LENGTH_SHORT).show();					
				}
            }
        });

        mLayout_ON_OTHER_WORK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAskActionProgress.setVisibility(View.VISIBLE);
                if(mLatitude != 0 && mLongitude !=  0){
					mAskActionProgress.setVisibility(View.GONE);
					final AlertDialog.Builder builder = new AlertDialog.Builder(AskAction.this);
					final EditText userInput = new EditText(AskAction.this);
					FrameLayout container = new FrameLayout(AskAction.this);
					FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
					params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
					container.addView(userInput);
					userInput.setLayoutParams(params);
					builder.setTitle("Please Describe Your Work");
					builder.setView(container);

					builder.setPositiveButton("Submit", null);
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					final AlertDialog dialog = builder.create();
					dialog.show();
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Validated the same way as the absence reason, so blank text keeps
							// the dialog open.
							String description = userInput.getText().toString().trim();
							if(description == null || description.isEmpty() ) {
								userInput.setError("Please Enter Discription");
								Toast.makeText(AskAction.this, "Please Enter Discription.", Toast.LENGTH_SHORT).show();
							}
							else{
								// Other work sends type 3, with the description carried in
								// Remarks.
								sendActiontoServer(3, null, description);
								dialog.dismiss();
							 }
						}
					});
					
				}else{
					mAskActionProgress.setVisibility(View.GONE);
					Toast.makeText(AskAction.this, "No location found", Toast.LENGTH_SHORT).show();					
				}
            }
        });

		
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logged-in flag is cleared here; the employee id that sendActiontoServer
                // reads is left untouched.
                SharedP.setIsLoggedIn(AskAction.this, false);
                Intent intent = new Intent(AskAction.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Builds one spinner label per entry from its user_name; optString gives an empty string for a
     * missing name instead of throwing.
     */
    private ArrayList<String> convertSpinnerJson(JSONArray employeeResultJson) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        JSONObject object = null;
        for (int i = 0; i < employeeResultJson.length(); i++) {
            try {
                object = employeeResultJson.getJSONObject(i);
                stringArrayList.add(object.optString("user_name"));
                Log.d("FirstLogin", "FoundName: " + object.optString("user_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return stringArrayList;
    }
	

    /**
     * Sends one chosen action: ActionType is the code passed by the clicked option (1, 2, 3 or 5),
     * JoinEmpId is set only for type 2, and Remarks only for types 3 and 5. The request goes out
     * as a GET through VolleyHelper, which decides how the JSON object is carried.
     */
    private void sendActiontoServer(Integer ActionType, String JoinEmpId, String Remarks) {

        mAskActionProgress.setVisibility(View.VISIBLE);
        String EmpId = SharedP.getEmployeeId(AskAction.this);
        // An empty stored employee id sends the user back to LoginActivity before any request is
        // built.
        if ("".equals(EmpId)) {
            Toast.makeText(AskAction.this, "Login Again", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("Empid", EmpId);
                object.put("ActionType", ActionType);
                // JSONObject.put with a null value removes the key, so solo call sends neither
                // JoinEmpID nor Remarks, and joint call sends no Remarks.
                object.put("JoinEmpID", JoinEmpId);
                object.put("Remarks", Remarks);
                // These are the last polled values, which the caller has already checked are
                // non-zero.
                object.put("latitude", mLatitude);
                object.put("longitude", mLongitude);
            } catch (JSONException e) {
                Log.d(TAG, "FoundName: " + e.getMessage());
                e.printStackTrace();
            }
            VolleyHelper.request(AskAction.this, Request.Method.GET, SharedP.getReqUrl("LoginAction"), object, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    mAskActionProgress.setVisibility(View.GONE);
                    try {
                        if (result.getBoolean("error")) {
                            Toast.makeText(AskAction.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The action_type from the reply, not the ActionType that was sent, is
                            // what SharedP keeps.
                            SharedP.setActionType(AskAction.this, result.getInt("action_type"));
                            Intent i = new Intent(AskAction.this, HomeActivity.class);
                            startActivity(i);
                            // finish removes this screen, so Back from HomeActivity does not
                            // return here.
                            finish();
							
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AskAction.this, "Network Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

	   @Override
    protected void onStart(){
		// Poll the location service for the latest position every delay ms
		h.postDelayed(runnable = new Runnable() {
			public void run() {
				// Only longitude is null-checked; latitude and accuracy are copied along with it.
				if (SyncLocationService.currentLongitude != null){
					mLatitude = SyncLocationService.currentLattitude;
					mLongitude = SyncLocationService.currentLongitude;
					mAccuracy = SyncLocationService.currentAccuracy;
					Log.d(TAG, "mLatitude--"+mLatitude+"--"+"mLongitude----"+mLongitude+"----mAccuracy--"+mAccuracy);
				}
				// The same runnable reposts itself, so the poll repeats every delay milliseconds
				// until onStop removes it.
				h.postDelayed(this, delay);
			}
		}, delay);
		super.onStart();
    }

	@Override
	protected void onStop() {
		// Ends the poll that onStart posts again when the screen is shown again.
		h.removeCallbacks(runnable);
		super.onStop();
	}
	
	  @Override
    public void onResume() {
        super.onResume();
        try{
            // The location and sync jobs are scheduled and SyncLocationService is started on every
            // resume, since that service fills the fields the poll reads; any exception is printed
            // and ignored, so the screen still opens.
            Scheduling.scheduleLocationTracking(getApplicationContext());
            Scheduling.scheduleDataSync(getApplicationContext());
            startService(new Intent(AskAction.this, SyncLocationService.class));
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
