/*
 * Runs a two-way sync as soon as the screen is created: onCreate starts eight downloads, a version
 * check and four uploads in a row. Each step sets its icon from its own callback, or at once when
 * there is nothing to upload, after parsing the reply and writing rows through DBHelper. The
 * downloads write into the activity-wide database connection and reuse shared String fields as
 * scratch space for each parsed row. Beats and locations upload in one request each, while shops
 * and orders upload page by page: each reply bumps an offset counter and calls the method again
 * until DBHelper returns null, and only then does a failure flag pick the final icon. The
 * DBHelper, the database, the counters and setIds must all be set before any step runs, because
 * the empty-upload branches touch the views before onCreate returns.
 */
package com.fenlaro.sfmlite.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that pulls the reference tables (state, headquarter, district, town, shop category,
 * beats, shops, orders) and the latest app version from the server into the local database and
 * settings. It then pushes local beats, shops, orders and locations back up. Each step has its own
 * progress bar, which is swapped for a done or error icon when that step finishes.
 */
public class ShowSync extends AppCompatActivity {

    /**
     * Sets up state before any step runs: the context, DBHelper and shared database come first,
     * then the failure flags and page offsets, then setIds. The null branches of the four upload
     * methods change views before onCreate returns, and every callback reads these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the upload callbacks, which build a fresh DBHelper from it for each id they
        // mark as sent.
        mContext = this;
        setContentView(R.layout.activity_show_sync);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbhelper = new DBHelper(this);
        // One writable connection reused by every download callback, the location delete and the
        // version check; nothing in this class closes it, while the upload callbacks open and
        // close their own.
        database = dbhelper.getWritableDatabase();

        // Each upload starts as not failed; uploadShopFailed and uploadOrderFailed are read at the
        // end of a paged run, and uploadBitsFail inside its single callback.
        uploadOrderFailed = false;
        uploadShopFailed = false;
        uploadBitsFail = false;

        // The offsets are Integer objects and start as null, so they must be 0 before
        // uploadShopData and uploadOrder pass them to DBHelper and add 1 to them in their
        // callbacks; the first page requested is offset 0.
        orderOffsetCount = 0;
        shopOffsetCount = 0;

        // Must come after setContentView, since it looks views up in activity_show_sync, and
        // before the steps, which all end by changing those views.
        setIds();

        setTitle("Data Synchronization");

        // The downloads below pass no data to each other; each callback parses only its own reply,
        // so their order here sets only the order in which the requests are started.
        saveStateData();

        saveHQData();

        saveDistrictData();

        saveTownData();

        saveShopCategoryData();

        saveBeatsData();

        saveShopData();

        saveOrderData();

        // Fetches the server's app version; its reply sets no icon.
        saveVersion();

        // Beats and locations go in one request each; shops and orders go page by page, each next
        // page requested from the previous page's callback.
        uploadBitsData();
        uploadShopData();
        uploadOrder();
        uploadLocation();

    }

    /**
     * Sends all pending beats in one request. If the DBHelper returns null there is nothing to
     * send, and the done icon is shown straight away.
     */
    private void uploadBitsData() {
        // A non-null object is the whole payload of pending beats; null means there is nothing to
        // send.
        JSONObject jsonObject = dbhelper.uploadBitsS(this);
        if (jsonObject != null) {
            Log.d(TAG, "addBeat : " + jsonObject.toString());
            // Every request in this class is sent with Request.Method.GET together with a JSON
            // object; how that object reaches the server is decided by VolleyHelper.
            VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("add_bit")
                    , jsonObject, new VolleyHelper.CallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // An error reply changes no row's bit_up_status, and the check
                                // below then shows the error icon.
                                if (response.getBoolean("error")) {
                                    uploadBitsFail = true;
                                } else {
                                    // Each entry in bit_code is matched against the bit_up_id
                                    // column; rows the server leaves out keep their old
                                    // bit_up_status.
                                    JSONArray jsonArray = response.getJSONArray("bit_code");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // toString gives the text of the array element, so a
                                        // number 57 in the reply becomes "57" for the
                                        // where-argument.
                                        String beatUpId = jsonArray.get(i).toString();
                                        try {
                                            // Each id gets its own helper and connection, closed
                                            // right after its update, instead of the shared
                                            // database field.
                                            DBHelper dbHelper = new DBHelper(mContext);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            ContentValues values = new ContentValues();
                                            values.put("bit_up_status", "1");
                                            // An id that matches no row updates nothing and is not
                                            // treated as a failure.
                                            db.update("bits", values, "bit_up_id = ?", new String[]{beatUpId});
                                            db.close();
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            uploadBitsFail = true;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (uploadBitsFail) {
                                progress_up_bits.setVisibility(View.GONE);
                                img_up_bits.setVisibility(View.VISIBLE);
                                img_up_bits.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                progress_up_bits.setVisibility(View.GONE);
                                img_up_bits.setVisibility(View.VISIBLE);
                                img_up_bits.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                            }
                        }
                    });
        } else {
            progress_up_bits.setVisibility(View.GONE);
            img_up_bits.setVisibility(View.VISIBLE);
            img_up_bits.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
        }
    }

    /**
     * Uploads pending shops one page per request: the offset picks the page, each reply moves it
     * on by one and calls this method again, and the run ends only when uploadShopS returns null.
     * If uploadShopS returns pages at offsets 0, 1 and 2 and null at 3, four calls are made and
     * the fourth sets the final icon.
     */
    private void uploadShopData() {
        // What an offset means is up to uploadShopS; this class only counts 0, 1, 2 and so on
        // within one screen.
        JSONObject jsonObject = dbhelper.uploadShopS(this, shopOffsetCount);
        if (jsonObject != null) {
            VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("add_shop_details")
                    , jsonObject, new VolleyHelper.CallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // An error reply sets the flag but the offset still moves on, so
                                // the same offset is not requested again in this run.
                                if (response.getBoolean("error")) {
                                    uploadShopFailed = true;
                                } else {
                                    // The done icon appears after each good page, even mid-run;
                                    // the null branch below sets the icon again and can turn it to
                                    // error. Example: page 0 fails and page 1 succeeds, so done
                                    // shows after page 1, then error once the null is reached.
                                    progress_up_retailer.setVisibility(View.GONE);
                                    img_up_retailer.setVisibility(View.VISIBLE);
                                    img_up_retailer.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));

                                    // Entries in shop_code are matched against the shop table's
                                    // shop_id column.
                                    JSONArray jsonArray = response.getJSONArray("shop_code");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String shopUpId = jsonArray.get(i).toString();
                                        try {
                                            DBHelper dbHelper = new DBHelper(mContext);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            ContentValues values = new ContentValues();
                                            values.put("shop_sync_status", "1");
                                            db.update("shop", values, "shop_id = ?", new String[]{shopUpId});
                                            db.close();
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // upload the next batch of shops
                            shopOffsetCount = shopOffsetCount + 1;
                            // The next page is requested only from this callback, so one shop
                            // request is in flight at a time; because this sits after the try, a
                            // reply that fails to parse also moves on to the next offset.
                            uploadShopData();
                        }
                    });
        } else {
            // Reached once per run, on the call where uploadShopS returns null; the flag covers
            // every page sent before it, and with no pages at all it stays false and done is
            // shown.
            if (uploadShopFailed) {
                progress_up_retailer.setVisibility(View.GONE);
                img_up_retailer.setVisibility(View.VISIBLE);
                img_up_retailer.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
            } else {
                progress_up_retailer.setVisibility(View.GONE);
                img_up_retailer.setVisibility(View.VISIBLE);
                img_up_retailer.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
            }
        }
    }

    private void uploadOrder() {
        // Stored in the jsonObject field rather than a local, and replaced on each page; the last
        // call leaves it null.
        jsonObject = dbhelper.uploadOrderS(this, orderOffsetCount);
        Gson gson = new Gson();
        // Gson is used only to log the payload; on the final call the payload is null and is
        // logged as such.
        Log.d("add_order showSync:", gson.toJson(jsonObject));
        if (jsonObject != null) {
            VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("add_order")
                    , jsonObject, new VolleyHelper.CallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                if (response.getBoolean("error")) {
                                    // error codes 44 and 4 do not count as a failed upload; a
                                    // reply with no error_code, such as a network failure, does
                                    if (response.optInt("error_code") != 44 && response.optInt("error_code") != 4) {
                                        // optInt also reads a numeric string, so an error_code of
                                        // "44" sent as text counts like 44, while a non-numeric
                                        // code such as "x" reads as 0 and marks the run failed.
                                        uploadOrderFailed = true;
                                    }
                                } else {
                                    // Entries in success_call_id are matched against the order_id
                                    // column of orders; ids the server omits keep their old
                                    // order_status.
                                    JSONArray jsonArray = response.getJSONArray("success_call_id");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String orderUpId = jsonArray.get(i).toString();
                                        try {
                                            DBHelper dbHelper = new DBHelper(mContext);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            ContentValues values = new ContentValues();
                                            // The same text "1" that saveOrderData passes to
                                            // addOrder for each order it downloads.
                                            values.put("order_status", "1");
                                            db.update("orders", values, "order_id = ?", new String[]{orderUpId});
                                            db.close();
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // upload the next batch of orders
                            orderOffsetCount = orderOffsetCount + 1;
                            // As with shops, the next page is requested only from this callback,
                            // and a reply that fails to parse still advances the offset.
                            uploadOrder();
                        }
                    });
        } else {
            // The icon covers every page of the run, so one failed page among several successful
            // ones still ends in the error icon.
            if (uploadOrderFailed) {
                progress_up_order.setVisibility(View.GONE);
                img_up_order.setVisibility(View.VISIBLE);
                img_up_order.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
            } else {
                progress_up_order.setVisibility(View.GONE);
                img_up_order.setVisibility(View.VISIBLE);
                img_up_order.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
            }
        }
    }

    private Context mContext;
    /**
     * The download callbacks write each parsed row into these fields before handing it to
     * DBHelper, so after a download they hold only that download's last row.
     */
    private String
            s_id, state_id, state_name,
            hq_id, hq_name,
            district_id, district_name, h_id, d_id,
            town_id, town_name,
            ht_ticket_no, ht_employee_code, ht_employee_name, ht_department, ht_employee_subject, ht_employee_message,
            ht_employee_image,
            order_id, order_shop, order_lat, order_longi, order_accuracy, order_pv_id, order_product_id, order_type,
            order_reason, order_time, order_reason_id, order_reason_name, order_random_id,
            status,
            brands_id, brand_pid, brand_name,
            shop_category_id, shop_category,
            product_id, product_name, product_mrp, product_pts, product_ptr, product_quntity, product_discription,
            product_image, product_type_id,
            type_id, type_name,
            dealer_parent_id, dealer_code, dealer_name,
            down_beat_id, down_town_id, down_bit_name,
            down_shop_id, down_shop_name, down_shop_address, down_pincode, down_phone, down_gst_number, down_shop_pic
            , down_shop_remote_pic, down_shop_bit, down_latitude, down_longitude, down_shop_type, down_shop_category;
    private String TAG = "ShowSync";
    public DBHelper dbhelper;
    /**
     * Holds only the current order payload; the other methods declare a local of the same name
     * that hides this field.
     */
    private JSONObject jsonObject;
    /**
     * Page counters for uploadShopData and uploadOrder; being boxed, each + 1 unboxes them, which
     * is why onCreate sets them to 0 first.
     */
    private Integer orderOffsetCount, shopOffsetCount;
    static {
        // Runs once when the class loads and switches on AppCompat's loading of vector drawables
        // from resources for the whole process, not just this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each step hides its bar when it shows its icon; a step whose callback never sets an icon
     * leaves its bar showing.
     */
    ProgressBar
            p_state, p_hq, p_district, p_town, p_brand, p_category, p_beats, p_shop, p_order,
            progress_up_order, progress_up_retailer, progress_up_location, progress_up_bits, progress_help_ticket;

    /**
     * Each step makes its icon visible and sets it to ic_done or ic_error.
     */
    ImageView
            img_state, img_hq, img_district, img_town, img_beats, img_category, img_brands, img_order, img_retailer, image_help_ticket
            , img_up_order, img_up_retailer, img_up_location, img_up_bits;

    SQLiteDatabase database;
    private String file_path, ha_reply;

    ArrayList<HashMap<String, String>> bits_data;
    /**
     * Set true by failed upload replies and read when the matching upload chooses its last icon.
     */
    private boolean uploadOrderFailed, uploadShopFailed, uploadBitsFail, uploadAddHelpFail;

    /**
     * Looks up the bars and icons in activity_show_sync; the ids differ from the field names in
     * places, such as progress_get_retailer for p_shop and img_up_beats for img_up_bits.
     */
    private void setIds() {
        p_state = findViewById(R.id.progress_get_state);
        p_hq = findViewById(R.id.progress_get_hq);
        p_district = findViewById(R.id.progress_get_district);
        p_town = findViewById(R.id.progress_get_town);
        p_brand = findViewById(R.id.progress_get_brands);
        p_category = findViewById(R.id.progress_get_categories);
        p_beats = findViewById(R.id.progress_get_beats);
        p_shop = findViewById(R.id.progress_get_retailer);
        p_order = findViewById(R.id.progress_get_orders);
        progress_up_order = findViewById(R.id.progress_up_order);
        progress_up_location = findViewById(R.id.progress_up_location);
        progress_up_retailer = findViewById(R.id.progress_up_retailer);
        progress_up_bits = findViewById(R.id.progress_up_beats);

        img_up_order = findViewById(R.id.img_up_order);
        img_up_location = findViewById(R.id.img_up_location);
        img_up_retailer = findViewById(R.id.img_up_retailer);
        img_up_bits = findViewById(R.id.img_up_beats);
        img_state = findViewById(R.id.img_state);
        img_hq = findViewById(R.id.img_hq);
        img_district = findViewById(R.id.img_district);
        img_town = findViewById(R.id.img_town);
        img_brands = findViewById(R.id.img_brands);
        img_category = findViewById(R.id.img_category);
        img_beats = findViewById(R.id.img_beats);
        img_retailer = findViewById(R.id.img_retailer);
        img_order = findViewById(R.id.img_order);
    }

    /**
     * Downloads the employee's states and stores each through addState followed by updateState;
     * the icon reports only whether every addState returned true.
     */
    private void saveStateData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request carries only the employee id from SharedP.
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_state")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // An error reply stores nothing and goes straight to the error icon.
                            if (response.getBoolean("error")) {
                                p_state.setVisibility(View.GONE);
                                img_state.setVisibility(View.VISIBLE);
                                img_state.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                // Starts true, so an empty state list shows the done icon.
                                Boolean allSaved = true;
                                JSONArray jsonArray = response.getJSONArray("state");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    state_id = jsonObject1.getString("state_id");
                                    state_name = jsonObject1.getString("state_name");
                                    try {
                                        // updateState runs for every parsed row whether addState
                                        // succeeded or not. Example: with three states where
                                        // addState returns true, false, true, all three are
                                        // updated yet the error icon shows.
                                        if (!dbhelper.addState(database, Integer.parseInt(state_id), state_name)) {
                                            allSaved = false;
                                        }
                                        dbhelper.updateState(database, Integer.parseInt(state_id), state_name);
                                    } catch (NumberFormatException e) {
                                        // A non-numeric state_id such as "AB" makes parseInt throw
                                        // before addState, so that row is neither added nor
                                        // updated and allSaved stays as it was.
                                        e.printStackTrace();
                                    }
                                }
                                if (allSaved) {
                                    p_state.setVisibility(View.GONE);
                                    img_state.setVisibility(View.VISIBLE);
                                    img_state.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_state.setVisibility(View.GONE);
                                    img_state.setVisibility(View.VISIBLE);
                                    img_state.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing the error or state key lands here and no icon is
                            // set, so the progress bar keeps showing.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as saveStateData for shop categories, through addShopCategory and
     * updateShopCategory.
     */
    private void saveShopCategoryData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_shop_category")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("error")) {
                                p_category.setVisibility(View.GONE);
                                img_category.setVisibility(View.VISIBLE);
                                img_category.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                Boolean allSaved = true;
                                // Categories are read from the reply key "state", the same key
                                // name saveStateData reads; a reply without it goes to the catch
                                // below with no icon set.
                                JSONArray jsonArray = response.getJSONArray("state");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    shop_category_id = jsonObject1.getString("shop_category_id");
                                    shop_category = jsonObject1.getString("shop_category");
                                    try {
                                        if (!dbhelper.addShopCategory(database, Integer.parseInt(shop_category_id), shop_category)) {
                                            allSaved = false;
                                        }
                                        dbhelper.updateShopCategory(database, Integer.parseInt(shop_category_id), shop_category);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (allSaved) {
                                    p_category.setVisibility(View.GONE);
                                    img_category.setVisibility(View.VISIBLE);
                                    img_category.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_category.setVisibility(View.GONE);
                                    img_category.setVisibility(View.VISIBLE);
                                    img_category.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Downloads the employee's beats; unlike the state, headquarter, district and town steps it
     * only adds rows, with no update call.
     */
    private void saveBeatsData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getBeat : " + jsonObject.toString());
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_bits")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("error")) {
                                p_beats.setVisibility(View.GONE);
                                img_beats.setVisibility(View.VISIBLE);
                                img_beats.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                JSONArray jsonArray = response.getJSONArray("bits");
                                Boolean allSaved = true;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    // The beat code stays text; only town_id is parsed, so only a
                                    // bad town_id can throw here.
                                    down_beat_id = jsonObject1.getString("bit_code");
                                    down_town_id = jsonObject1.getString("town_id");
                                    down_bit_name = jsonObject1.getString("bit_name");

                                    try {
                                        // Any beat not saved clears the flag, so the done icon
                                        // means every beat was saved. An empty list leaves it
                                        // true.
                                        if (!dbhelper.addBeats(database, down_beat_id, down_bit_name, 1, Integer.parseInt(down_town_id))) {
                                            allSaved = false;
                                        }
                                    } catch (NumberFormatException e) {
                                        // Unlike the state and headquarter steps, a bad number
                                        // here clears allSaved, so a town_id such as "T1" turns
                                        // the icon to error.
                                        e.printStackTrace();
                                        allSaved = false;
                                    }
                                }
                                if (allSaved) {
                                    p_beats.setVisibility(View.GONE);
                                    img_beats.setVisibility(View.VISIBLE);
                                    img_beats.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_beats.setVisibility(View.GONE);
                                    img_beats.setVisibility(View.VISIBLE);
                                    img_beats.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            // Also unlike most steps, a parse failure here still replaces the
                            // progress bar with the error icon.
                            e.printStackTrace();
                            p_beats.setVisibility(View.GONE);
                            img_beats.setVisibility(View.VISIBLE);
                            img_beats.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                        }
                    }
                });
    }

    /**
     * Downloads the employee's shops and adds each with 1 as its last addShop argument; like the
     * beats step, it only adds rows.
     */
    private void saveShopData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_shop")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("error")) {
                                p_shop.setVisibility(View.GONE);
                                img_retailer.setVisibility(View.VISIBLE);
                                img_retailer.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                Boolean allSaved = true;
                                JSONArray jsonArray = response.getJSONArray("shops");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    down_shop_id = jsonObject1.getString("shop_code");
                                    down_shop_name = jsonObject1.getString("shop_name");
                                    down_shop_address = jsonObject1.getString("shop_address");
                                    down_pincode = jsonObject1.getString("pincode");
                                    down_phone = jsonObject1.getString("shop_mobile");
                                    down_gst_number = jsonObject1.getString("gst_number");
                                    // Downloaded shops carry no picture paths; both are passed as
                                    // null.
                                    down_shop_pic = null;
                                    down_shop_remote_pic = null;
                                    down_shop_bit = jsonObject1.getString("bit");
                                    down_latitude = jsonObject1.getString("latitude");
                                    down_longitude = jsonObject1.getString("longitude");
                                    down_shop_type = jsonObject1.getString("shop_type");
                                    down_shop_category = jsonObject1.getString("shop_category");
                                    try {
                                        if (!dbhelper.addShop(database, down_shop_id,
                                                down_shop_name, down_shop_address,
                                                down_pincode, down_phone, down_gst_number,
                                                down_shop_pic, down_shop_remote_pic, down_shop_bit,
                                                Double.parseDouble(down_latitude), Double.parseDouble(down_longitude),
                                                down_shop_type, down_shop_category, 1)) {
                                            allSaved = false;
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        // That shop is skipped and the error icon shows, even if
                                        // every other shop saved.
                                        allSaved = false;
                                    }
                                }
                                if (allSaved) {
                                    p_shop.setVisibility(View.GONE);
                                    img_retailer.setVisibility(View.VISIBLE);
                                    img_retailer.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_shop.setVisibility(View.GONE);
                                    img_retailer.setVisibility(View.VISIBLE);
                                    img_retailer.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Headquarters, each linked to a state id, go through addHQData then updateHQData, the same
     * add-then-update pattern as saveStateData.
     */
    private void saveHQData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_headquarter")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("error")) {
                                p_hq.setVisibility(View.GONE);
                                img_hq.setVisibility(View.VISIBLE);
                                img_hq.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                Boolean allSaved = true;
                                JSONArray jsonArray = response.getJSONArray("headquarter");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    hq_id = jsonObject1.getString("hq_id");

                                    hq_name = jsonObject1.getString("hq_name");
                                    s_id = jsonObject1.getString("state_id");

                                    try {
                                        // Both hq_id and state_id must parse; if either fails, the
                                        // catch below skips the row without clearing allSaved, so
                                        // the done icon can still show.
                                        if (!dbhelper.addHQData(database, Integer.parseInt(hq_id), hq_name, Integer.parseInt(s_id))) {
                                            allSaved = false;
                                        }
                                        dbhelper.updateHQData(database, Integer.parseInt(hq_id), hq_name, Integer.parseInt(s_id));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (allSaved) {
                                    p_hq.setVisibility(View.GONE);
                                    img_hq.setVisibility(View.VISIBLE);
                                    img_hq.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_hq.setVisibility(View.GONE);
                                    img_hq.setVisibility(View.VISIBLE);
                                    img_hq.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Districts, each linked to a headquarter by hq_id, follow the same add-then-update pattern.
     */
    private void saveDistrictData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_district")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("error")) {
                                p_district.setVisibility(View.GONE);
                                img_district.setVisibility(View.VISIBLE);
                                img_district.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                Boolean allSaved = true;
                                JSONArray jsonArray = response.getJSONArray("district");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    district_id = jsonObject1.getString("district_id");

                                    district_name = jsonObject1.getString("district_name");

                                    h_id = jsonObject1.getString("hq_id");


                                    try {
                                        // A district whose addDistrict returns false is still
                                        // passed to updateDistrict, but turns the icon to error.
                                        if (!dbhelper.addDistrict(database, Integer.parseInt(district_id), district_name, Integer.parseInt(h_id))) {
                                            allSaved = false;
                                        }
                                        dbhelper.updateDistrict(database, Integer.parseInt(district_id), district_name, Integer.parseInt(h_id));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (allSaved) {
                                    p_district.setVisibility(View.GONE);
                                    img_district.setVisibility(View.VISIBLE);
                                    img_district.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_district.setVisibility(View.GONE);
                                    img_district.setVisibility(View.VISIBLE);
                                    img_district.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Towns, each linked to a district by district_id, follow the same add-then-update pattern.
     */
    private void saveTownData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_town")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("error")) {
                                p_town.setVisibility(View.GONE);
                                img_town.setVisibility(View.VISIBLE);
                                img_town.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            } else {
                                Boolean allSaved = true;
                                JSONArray jsonArray = response.getJSONArray("town");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    town_id = jsonObject1.getString("town_id");

                                    town_name = jsonObject1.getString("town_name");
                                    d_id = jsonObject1.getString("district_id");


                                    try {
                                        // As with districts, a failed addTown alone decides the
                                        // error icon, while a town with a non-numeric id is
                                        // skipped without affecting it.
                                        if (!dbhelper.addTown(database, Integer.parseInt(town_id), town_name, Integer.parseInt(d_id))) {
                                            allSaved = false;
                                        }
                                        dbhelper.updateTown(database, Integer.parseInt(town_id), town_name, Integer.parseInt(d_id));

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (allSaved) {
                                    p_town.setVisibility(View.GONE);
                                    img_town.setVisibility(View.VISIBLE);
                                    img_town.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_town.setVisibility(View.GONE);
                                    img_town.setVisibility(View.VISIBLE);
                                    img_town.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Downloads this employee's past orders, each stored with status 1. An error reply shows the
     * error icon.
     */
    private void saveOrderData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_order")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The check is inverted compared with the other downloads, so the
                            // error branch is the else at the end.
                            if (!response.getBoolean("error")) {

                                // An empty order list keeps this true and shows the done icon.
                                Boolean allSaved = true;
                                JSONArray jsonArray = response.getJSONArray("order");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    // The server's call_code becomes the local order id.
                                    order_id = jsonObject1.getString("call_code");
                                    order_shop = jsonObject1.getString("shop_id");
                                    order_lat = jsonObject1.getString("latitude");
                                    order_longi = jsonObject1.getString("longitude");
                                    order_accuracy = jsonObject1.getString("accuracy");
                                    order_reason = jsonObject1.getString("reason");
                                    order_type = jsonObject1.getString("product_order_type");
                                    order_time = jsonObject1.getString("call_time");

                                    try {
                                        // getString returns the text "null" for a JSON null, so
                                        // such rows are skipped without touching allSaved.
                                        if (!order_id.equals("null") && !order_id.equals(null)) {
                                            // Longitude is passed before latitude, the reverse of
                                            // the order they are read from the reply.
                                            if (!dbhelper.addOrder(database, order_id, order_shop,
                                                    Double.parseDouble(order_longi), Double.parseDouble(order_lat),
                                                    Float.parseFloat(order_accuracy), "1",
                                                    order_type, order_reason, order_time)) {
                                                allSaved = false;
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        // A bad number such as an empty accuracy skips the order
                                        // without clearing allSaved, unlike the shop download.
                                        e.printStackTrace();
                                    }
                                }
                                if (allSaved) {
                                    p_order.setVisibility(View.GONE);
                                    img_order.setVisibility(View.VISIBLE);
                                    img_order.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                } else {
                                    p_order.setVisibility(View.GONE);
                                    img_order.setVisibility(View.VISIBLE);
                                    img_order.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                }
                            } else {
                                p_order.setVisibility(View.GONE);
                                img_order.setVisibility(View.VISIBLE);
                                img_order.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                            }
                        } catch (JSONException e) {
                            // A reply missing a key ends here with no icon set.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends every stored location in one request. On success the locations sent are deleted; one
     * recorded after the payload was built stays for the next upload.
     */
    private void uploadLocation() {
        // A null result means there is nothing to upload, and the done icon is shown straight away.
        JSONObject jsonObject = dbhelper.uploadLocation(this);
        if (jsonObject != null) {
            VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("add_location")
                    , jsonObject, new VolleyHelper.CallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // On an error reply nothing is deleted, so the locations stay in
                                // the database.
                                if (response.getBoolean("error")) {
                                    progress_up_location.setVisibility(View.GONE);
                                    img_up_location.setVisibility(View.VISIBLE);
                                    img_up_location.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_error));
                                } else {
                                    // Uses the shared database rather than a fresh connection, and
                                    // passes the exact payload that was sent.
                                    dbhelper.deleteUploadedLocations(database, jsonObject);
                                    progress_up_location.setVisibility(View.GONE);
                                    img_up_location.setVisibility(View.VISIBLE);
                                    img_up_location.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            progress_up_location.setVisibility(View.GONE);
            img_up_location.setVisibility(View.VISIBLE);
            img_up_location.setImageDrawable(ContextCompat.getDrawable(ShowSync.this, R.drawable.ic_done));
        }
    }

    /**
     * Sends this build's version code and stores the server's answer in SharedP; no icon on screen
     * tracks this step.
     */
    private void saveVersion() {
        // Falls back to 1 if the package lookup throws.
        Integer version = 1;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The server receives this build's version code, which is 1 when the lookup failed.
            jsonObject.put("app_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.request(this, Request.Method.GET, SharedP.getReqUrl("get_app_version")
                , jsonObject, new VolleyHelper.CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // An error reply changes nothing stored, neither the table nor
                            // SharedP.
                            if (!response.getBoolean("error")) {
                                // The DELETE runs before the reads below, so a reply missing
                                // version_code or must_update still empties the app_version table
                                // but leaves both SharedP values as they were; nothing is written
                                // back to that table here.
                                database.execSQL("DELETE FROM app_version");
                                Integer serverVersion = response.getInt("version_code");
                                Boolean isMustUpdate = response.getBoolean("must_update");
                                SharedP.setAppVersion(ShowSync.this, serverVersion);
                                SharedP.setVersionSeverity(ShowSync.this, isMustUpdate);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
