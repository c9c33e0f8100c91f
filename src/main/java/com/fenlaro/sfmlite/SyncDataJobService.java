/*
 * Runs a scheduled two-way sync between the app's local SQLite database and a server. onStartJob
 * opens a writable database kept in a shared field and starts an AsyncTask whose background step
 * issues one request per reference table (states, headquarters, districts, towns, shop categories,
 * beats, shops, orders), then uploads pending beats, shops, orders and locations. Each request
 * goes through VolleyHelper with either the employee id or a payload built by DBHelper, and its
 * callback parses the reply and writes rows through DBHelper. Values parsed from replies pass
 * through instance fields shared by all callbacks. onPostExecute reports the job finished without
 * rescheduling, and onStopJob cancels the task.
 */
package com.fenlaro.sfmlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataJobService extends JobService {

    /**
     * Set to the service itself in onStartJob; every request body reads the employee id through
     * it, so no method below may run before onStartJob.
     */
    public Context mContext;
    /**
     * Writable database opened in onStartJob and used by the download callbacks and
     * uploadLocation; the order, shop and beat upload callbacks open and close their own instead.
     */
    SQLiteDatabase database;
    /**
     * Last order payload built by uploadOrder; each recursive call replaces it.
     */
    private JSONObject jsonObject;
    private DBHelper dbHelper;
    ArrayList<HashMap<String, String>> bits_data;

    /**
     * Task of the most recent start; onStopJob cancels it.
     */
    private SyncBitsData syncBitsData;
    /**
     * Values parsed in the download callbacks are kept in these fields rather than in locals, so
     * each loop iteration overwrites them and after a loop they hold the last record read.
     */
    private String order_lat, order_longi,order_accuracy,order_time;
    private String order_reason_id,order_reason_name;
    private String type_id,type_name,brands_id,brand_name,brand_pid,product_type_id,product_id,product_name,product_discription,product_quntity,product_image,product_ptr,product_pts,product_mrp;
    private String town_name, town_id, state_id, district_id, dealer_parent_id, dealer_name, dealer_code, d_id,hq_id, state_name, h_id, s_id, district_name, hq_name;
    private String down_shop_id, down_shop_name, down_shop_address, down_pincode, down_phone, down_gst_number, down_shop_pic, down_shop_remote_pic, down_shop_type, down_shop_category;
    private String down_beat_id, down_town_id, down_bit_name,down_shop_bit,order_product_id,order_quantity,order_pv_id,order_ptr,order_pts,order_mrp,order_type,order_random_id,order_id;
    private String down_latitude, down_longitude,order_shop,order_reason;

    private String shop_category_id, shop_category;
    /**
     * Picture path of the shop row removeShopImages is currently handling.
     */
    private String file_path;

    private String TAG = "SyncDataJobService";
    /**
     * Returning true tells the dispatcher the work goes on in another thread, so the job counts as
     * running until jobFinished is called in onPostExecute or the job is stopped.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The service is itself a Context, which DBHelper, SharedP and VolleyHelper take.
        mContext = SyncDataJobService.this;
        Log.d("Scheduling","Service Called...");
        // A later start of the same instance keeps its helper and database.
        if (dbHelper == null) {
            dbHelper = new DBHelper(this);
        }
        // Opened before the task starts because every download callback writes through this field.
        database = dbHelper.getWritableDatabase();

        // An AsyncTask can run only once, so each start builds a new one.
        syncBitsData = new SyncBitsData();
        syncBitsData.execute(jobParameters);
        return true;
    }

    /**
     * Called when the dispatcher stops the job early; cancel(true) interrupts the background
     * thread, and a cancelled AsyncTask runs onCancelled instead of onPostExecute, so jobFinished
     * is not called for it. Returning false asks for no reschedule.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (syncBitsData != null && !syncBitsData.isCancelled()) {
            syncBitsData.cancel(true);
        }
        return false;
    }

    /**
     * Takes the job parameters in and hands the same array to onPostExecute, which runs on the
     * main thread.
     */
    private class SyncBitsData extends AsyncTask<JobParameters, Void, JobParameters[]> {

        @Override
        protected JobParameters[] doInBackground(JobParameters... jobParameters) {
            // Downloads go parent before child: states, then headquarters keyed by state,
            // districts by headquarter, towns by district, then beats by town, shops by beat and
            // orders by shop. Each method only issues its request and saves in a callback, so this
            // is the order requests are sent; when replies arrive depends on VolleyHelper.
            saveStateData();
            saveHQData();
            saveDistrictData();
            saveTownData();
            saveShopCategoryData();
            saveBeatsData();
            saveShopData();
            saveOrderData();
            // Uploads are issued after every download request; each sends only what DBHelper
            // builds as pending and sends nothing when that is null.
            uploadBitsData();
            uploadShopData();
            uploadOrder();
            uploadLocation();

            // Returned unchanged so onPostExecute ends exactly the jobs this run was started for.
            return jobParameters;
        }


        @Override
        protected void onPostExecute(JobParameters[] jobParameters) {
            for (JobParameters job : jobParameters) {
                // hasJobBeenStopped returns false, so every job in the array is finished here;
                // false as the second argument means no reschedule.
                if (!hasJobBeenStopped(job)) {
                    jobFinished(job, false);
                }
            }
        }

        public boolean stopJob(JobParameters job) {
            return false;
        }

        private boolean hasJobBeenStopped(JobParameters jobParameters) {
            return false;
        }

    }


    /**
     * Requests the employee's states with a body holding only Empid and stores each one; nothing
     * is written when the reply has error true.
     */
    private void saveStateData() {
        JSONObject postParam = new JSONObject();
        // A JSONException from put is only logged and the request is still sent.
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(mContext, 0, SharedP.getReqUrl("get_state"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // getBoolean throws JSONException when error is missing, so such a reply saves
                    // nothing.
                    Boolean error = result.getBoolean("error");
                    if (!error) {
                        Boolean saved = true;
                        JSONArray state_array = result.getJSONArray("state");
                        // A missing key in any record throws JSONException, caught outside the
                        // loop, so the records after it in that reply are dropped.
                        for (int i = 0; i < state_array.length(); i++) {
                            JSONObject obj = state_array.getJSONObject(i);

                            state_id = obj.getString("state_id");
                            state_name = obj.getString("state_name");
                            try {
                                // Each record goes to both addState and updateState whatever the
                                // add returns, so the update runs for new and existing states
                                // alike.
                                saved = dbHelper.addState(database, Integer.parseInt(state_id), state_name);
                                if (!saved) {
                                    saved = false;
                                }
                                dbHelper.updateState(database, Integer.parseInt(state_id), state_name);

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same add-then-update flow as saveStateData for shop categories, but the array is read from
     * the reply's "state" key.
     */
    private void saveShopCategoryData() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passing the service here and mContext elsewhere refers to the same object once
        // onStartJob has run.
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_shop_category"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    Boolean error = result.getBoolean("error");
                    Boolean saved = true;
                    if (!error) {
                        JSONArray shop_cat_array = result.getJSONArray("state");
                        for (int i = 0; i < shop_cat_array.length(); i++) {
                            JSONObject obj = shop_cat_array.getJSONObject(i);

                            shop_category_id = obj.getString("shop_category_id");
                            shop_category = obj.getString("shop_category");

                            try {
                                saved = dbHelper.addShopCategory(database, Integer.parseInt(shop_category_id), shop_category);
                                if (!saved) {
                                    saved = false;
                                }
                                dbHelper.updateShopCategory(database, (Integer.parseInt(shop_category_id)), shop_category);

                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores beats under their text bit_code with status 1 and the parsed town id; there is no
     * update call, so what happens to a beat already stored is up to addBeats.
     */
    private void saveBeatsData() {

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_bits"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    Boolean error = result.getBoolean("error");
                    if (!error) {
                        JSONArray bits = result.getJSONArray("bits");
                        Boolean saved = true;
                        for (int i = 0; i < bits.length(); i++) {

                            JSONObject obj = bits.getJSONObject(i);
                            down_beat_id = obj.getString("bit_code");
                            down_town_id = obj.getString("town_id");
                            down_bit_name = obj.getString("bit_name");
                            try {
                                // Only town_id is parsed, so a non-numeric town skips the beat
                                // while any bit_code text is accepted.
                                dbHelper.addBeats(database,down_beat_id,down_bit_name,1,Integer.parseInt(down_town_id));

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Stores the employee's shops, each passed with status 1 as the last argument; the beat code
     * in "bit" links a shop to the beats saved earlier.
     */
    private void saveShopData() {

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_shop"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Boolean error = result.getBoolean("error");
                    Boolean saved = true;
                    if (!error) {
                        JSONArray shops = result.getJSONArray("shops");
                        for (int i = 0; i < shops.length(); i++) {
                            JSONObject obj = shops.getJSONObject(i);

                            down_shop_id = obj.getString("shop_code");
                            down_shop_name = obj.getString("shop_name");
                            down_shop_address = obj.getString("shop_address");
                            down_pincode = obj.getString("pincode");
                            down_phone = obj.getString("shop_mobile");
                            down_gst_number = obj.getString("gst_number");
                            // Downloaded shops have no local picture; only the server's reference
                            // from shop_identity_pic is kept.
                            down_shop_pic = null;
                            down_shop_remote_pic = obj.getString("shop_identity_pic");
                            down_shop_bit = obj.getString("bit");
                            down_latitude = obj.getString("latitude");
                            down_longitude = obj.getString("longitude");
                            down_shop_type = obj.getString("shop_type");
                            down_shop_category = obj.getString("shop_category");
                            try {
                                // Latitude and longitude must parse as doubles: "28.61" works,
                                // while an empty string or the text "null" throws
                                // NumberFormatException and that shop is skipped.
                                saved = dbHelper.addShop(database, down_shop_id, down_shop_name, down_shop_address, down_pincode, down_phone, down_gst_number, down_shop_pic, down_shop_remote_pic, down_shop_bit, Double.parseDouble(down_latitude), Double.parseDouble(down_longitude), down_shop_type, down_shop_category, 1);
                                if (!saved) {
                                    saved = false;
                                }

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Stores headquarters with the numeric state id they belong to, using add then update as for
     * states.
     */
    private void saveHQData() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_headquarter"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    Boolean error = result.getBoolean("error");
                    Boolean saved = true;

                    if (!error) {
                        JSONArray hq_array = result.getJSONArray("headquarter");
                        for (int i = 0; i < hq_array.length(); i++) {
                            JSONObject obj = hq_array.getJSONObject(i);

                            hq_id = obj.getString("hq_id");
                            hq_name = obj.getString("hq_name");
                            s_id = obj.getString("state_id");
                            try {
                                // Both hq_id and state_id must be integers; either one failing
                                // skips the headquarter.
                                saved = dbHelper.addHQData(database, Integer.parseInt(hq_id), hq_name, Integer.parseInt(s_id));
                                if (!saved) {
                                    saved = false;
                                }
                                dbHelper.updateHQData(database, Integer.parseInt(hq_id), hq_name, (Integer.parseInt(s_id)));

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores districts linked to their headquarter id, again add followed by update.
     */
    private void saveDistrictData() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_district"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Boolean error = result.getBoolean("error");
                    Boolean saved = true;
                    if (!error) {
                        JSONArray district_array = result.getJSONArray("district");
                        for (int i = 0; i < district_array.length(); i++) {
                            JSONObject obj = district_array.getJSONObject(i);

                            district_id = obj.getString("district_id");
                            district_name = obj.getString("district_name");
                            h_id = obj.getString("hq_id");
                            try {
                                // Both district_id and hq_id must parse as integers, or the
                                // district is skipped.
                                saved = dbHelper.addDistrict(database, Integer.parseInt(district_id), district_name, Integer.parseInt(h_id));
                                if (!saved) {
                                    saved = false;
                                }
                                dbHelper.updateDistrict(database, Integer.parseInt(district_id), district_name, (Integer.parseInt(h_id)));

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Stores towns linked to their district id; the beats saved later refer to these town ids.
     */
    private void saveTownData() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_town"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Boolean error = result.getBoolean("error");
                    Boolean saved = true;

                    if (!error) {
                        JSONArray town_array = result.getJSONArray("town");
                        for (int i = 0; i < town_array.length(); i++) {
                            JSONObject obj = town_array.getJSONObject(i);

                            town_id = obj.getString("town_id");
                            town_name = obj.getString("town_name");
                            d_id = obj.getString("district_id");
                            try {
                                saved = dbHelper.addTown(database, Integer.parseInt(town_id), town_name, Integer.parseInt(d_id));
                                if (!saved) {
                                    saved = false;
                                }
                                dbHelper.updateTown(database, Integer.parseInt(town_id), town_name, (Integer.parseInt(d_id)));

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Stores past calls from the server with status "1", each carrying a shop id, position,
     * accuracy, a reason, an order type and a call time.
     */
    private void saveOrderData() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("Empid", SharedP.getEmployeeId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, 0, SharedP.getReqUrl("get_order"), postParam, new VolleyHelper.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    Boolean error = result.getBoolean("error");
                    Boolean saved = true;
                    if (!error) {
                        JSONArray order = result.getJSONArray("order");
                        for (int i = 0; i < order.length(); i++) {
                            JSONObject obj = order.getJSONObject(i);

                            order_id = obj.getString("call_code");
                            order_shop = obj.getString("shop_id");
                            order_lat = obj.getString("latitude");
                            order_longi = obj.getString("longitude");
                            order_accuracy = obj.getString("accuracy");
                            order_reason = obj.getString("reason");
                            order_type = obj.getString("product_order_type");
                            order_time = obj.getString("call_time");

                            try {
                                // A JSON null in call_code comes back from getString as the text
                                // "null", so such records are skipped rather than stored under
                                // that id.
                                if (!order_id.equals("null") && !order_id.equals(null)) {
                                    // Longitude is passed before latitude, and accuracy is parsed
                                    // as a float, e.g. "12.5" becomes 12.5f; a bad number skips
                                    // this order.
                                    dbHelper.addOrder(database, order_id, order_shop, Double.parseDouble(order_longi), Double.parseDouble(order_lat), Float.parseFloat(order_accuracy), "1", order_type, order_reason, order_time);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the pending orders DBHelper builds, marks the ones the server confirms, then calls
     * itself for the next batch; it stops once DBHelper returns null, the reply has error true, or
     * the confirmed list is empty.
     */
    private void uploadOrder() {
        jsonObject = dbHelper.uploadOrder(mContext);
        if(jsonObject != null){
            Log.d("add_order :", new Gson().toJson(jsonObject));
            VolleyHelper.request(this, 0, SharedP.getReqUrl("add_order"), jsonObject, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Boolean error = result.getBoolean("error");
                        if (!error) {
                            // Only the ids the server lists in success_call_id are marked
                            // uploaded. Any others stay pending for the next run.
                            JSONArray order_id = result.getJSONArray("success_call_id");
                            for (int i = 0; i < order_id.length(); i++) {

                                String obj = order_id.get(i).toString();
                                try {

                                    // Each confirmed id opens its own helper and database and
                                    // closes it after the single update, leaving the shared
                                    // database field open.
                                    DBHelper db_sqlite = new DBHelper(mContext);
                                    SQLiteDatabase database = db_sqlite.getWritableDatabase();
                                    ContentValues query_values = new ContentValues();
                                    query_values.put("order_status", "1");
                                    // order_status 1 marks the order as uploaded; the confirmed id
                                    // is matched as text against order_id.
                                    database.update("orders", query_values, "order_id = ?", new String[]{obj});
                                    database.close();

                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                            }
                            // keep uploading while the server confirms the batch; an order it
                            // does not confirm would only be sent again and again
                            if (order_id.length() > 0) {
                                uploadOrder();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Uploads the stored location points in a single request; unlike the order and shop uploads it
     * does not repeat for further batches.
     */
    private void uploadLocation() {
        // final so the callback can hand exactly the payload that was sent to
        // deleteUploadedLocations.
        final JSONObject latlongData = dbHelper.uploadLocation(mContext);
        if (latlongData != null) {
            VolleyHelper.request(this, 0, SharedP.getReqUrl("add_location"), latlongData, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        boolean error = result.getBoolean("error");
                        if (!error) {
                            // On success the points sent are deleted; one recorded while the
                            // request was in flight stays for the next upload.
                            dbHelper.deleteUploadedLocations(database, latlongData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same batch loop as uploadOrder for shops: confirmed shop codes are marked synced and the
     * method calls itself until the server confirms none or DBHelper has nothing to send.
     */
    private void uploadShopData() {
        JSONObject shopData = dbHelper.uploadShop(mContext);

        if (shopData != null) {
            Log.d(TAG, "addShop :" + new Gson().toJson(shopData));
            VolleyHelper.request(this, 0, SharedP.getReqUrl("add_shop_details"), shopData, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Boolean error = result.getBoolean("error");
                        if (!error) {
                            // Only the shop codes the server confirms get shop_sync_status 1.
                            // Shops it does not confirm stay unsynced for the next run.
                            JSONArray shop_code = result.getJSONArray("shop_code");
                            for (int i = 0; i < shop_code.length(); i++) {

                                String obj = shop_code.get(i).toString();
                                try {

                                    DBHelper db_sqlite = new DBHelper(mContext);
                                    SQLiteDatabase database = db_sqlite.getWritableDatabase();
                                    ContentValues query_values = new ContentValues();
                                    query_values.put("shop_sync_status", "1");
                                    // The confirmed code is matched against shop_id in the shop
                                    // table; removeShopImages selects shops by the status set
                                    // here.
                                    database.update("shop", query_values, "shop_id = ?", new String[]{obj});
                                    database.close();
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // keep uploading while the server confirms the batch
                            if (shop_code.length() > 0) {
                                uploadShopData();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uploads pending beats and marks each code the server confirms with bit_up_status 1; it sends
     * one batch per run, so beats left out of this payload wait for the next run.
     */
    private void uploadBitsData() {
        JSONObject bitsData = dbHelper.uploadBits(mContext);

        if (bitsData != null) {
            VolleyHelper.request(this, 0, SharedP.getReqUrl("add_bit"), bitsData, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Boolean error = result.getBoolean("error");
                        if (!error) {
                            JSONArray bit_code = result.getJSONArray("bit_code");
                            for (int i = 0; i < bit_code.length(); i++) {

                                String obj = bit_code.get(i).toString();
                                try {

                                    DBHelper db_sqlite = new DBHelper(mContext);
                                    SQLiteDatabase database = db_sqlite.getWritableDatabase();
                                    ContentValues query_values = new ContentValues();
                                    query_values.put("bit_up_status", "1");
                                    // The code the server returns is matched against bit_up_id,
                                    // not bit_code.
                                    database.update("bits", query_values, "bit_up_id = ?", new String[]{obj});
                                    database.close();
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Deletes the picture files of shops whose shop_sync_status is 1, taking each path from column
     * index 6 of SELECT *, so it depends on the shop table's column order.
     */
    private void removeShopImages() {

        String listImages = "SELECT * FROM shop WHERE shop_sync_status = '" + "1" + "' ";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(listImages, null);
        // moveToFirst returns false on an empty result, so nothing is deleted when no shop is
        // synced.
        if (cursor.moveToFirst()) {
            do {
                file_path = cursor.getString(6);
                File file = new File(file_path);
                file.delete();
                // If the first delete leaves the file in place, one more delete is tried and its
                // result is not read.
                if (file.exists()) {
                    file.delete();
                }

            } while (cursor.moveToNext());
        }
    }


}
