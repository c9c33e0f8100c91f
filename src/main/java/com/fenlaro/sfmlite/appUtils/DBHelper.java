/*
 * Keeps the app's SQLite database, SFM.db: a location hierarchy (state, headquarter, district,
 * town), beats tied to towns, shops tied to beats, orders recorded at shops, timed location
 * readings and received notifications. Reference rows come in through add methods that first run a
 * matching check query, which returns true when the id is absent, and then either insert or, for
 * beats and shops, pass on to an update. Orders, locations, shops and beats carry a status column
 * in which 0 marks a row still to send, and the upload and getUp builders turn pending or all rows
 * into JSON, with the upload builders adding an employee id read through SharedP. The add, update
 * and check methods mostly work on a handle the caller passes in, while the fetch, notification
 * and upload methods open their own through getReadableDatabase or getWritableDatabase. getTCPCall
 * derives today's productive-call share from the orders table, and exportDB copies the database
 * file to shared storage.
 */
package com.fenlaro.sfmlite.appUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenlaro.sfmlite.model.BeatsModel;
import com.fenlaro.sfmlite.model.NotificationList;
import com.fenlaro.sfmlite.model.ShopModel;
import com.fenlaro.sfmlite.model.TCPCCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper runs onCreate on first open and onUpgrade when the stored schema version is
 * below the one passed to super, both triggered lazily by the first getReadableDatabase or
 * getWritableDatabase call. Readers throughout this class fetch columns by position, so every
 * index they use must match the column order in the CREATE statements of onCreate.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name opened by the helper; exportDB also builds its on-disk source path from it, so
     * renaming it changes which file gets copied.
     */
    public static final String DATABASE_NAME = "SFM.db";

    /**
     * Top of the hierarchy: headquarters point to a state, districts to a headquarter and towns to
     * a district, and each level is read by filtering on its parent id.
     */
    public static final String TABLE_STATE = "state";
    public static final String STATE_ID = "state_id";
    public static final String STATE_NAME = "state_name";

    /**
     * Shop categories as id and name pairs, filled through addShopCategory and listed by
     * getCategoryData in stored order.
     */
    public static final String TABLE_SHOP_CATEGORY = "shop_category";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";

    /**
     * Order reasons, read by getReasonData as position 0 for the id and position 1 for the name.
     */
    public static final String TABLE_ORDER_RESON = "order_reason";
    public static final String REASON_ID = "reason_id";
    public static final String REASON_NAME = "reason_name";

    /**
     * Shops, looked up by the text SHOP_ID in checkShops. Readers use positions 0 to 13 in the
     * order the CREATE statement lists the columns, with the beat id at 7, the sync status at 12
     * and the remote image path last at 13.
     */
    public static final String TABLE_SHOP = "shop";
    public static final String SHOP_ID = "shop_id";
    public static final String SHOP_NAME = "shop_name";
    public static final String SHOP_ADDRESS = "shop_address";
    public static final String SHOP_PINCODE = "shop_pincode";
    public static final String SHOP_PHONE = "shop_phone";
    public static final String SHOP_GST = "shop_gst";
    public static final String SHOP_IMAGE_PATH = "shop_image_path";
    public static final String SHOP_REMOTE_IMAGE_PATH = "shop_remote_image_path";
    public static final String SHOP_BIT_ID = "shop_bit_id";
    public static final String SHOP_LAT = "shop_lat";
    public static final String SHOP_LONG = "shop_long";
    public static final String SHOP_TYPE = "shop_type";
    public static final String SHOP_CATEGORY = "shop_category";
    /**
     * Uploads pick shops whose value here is 0, while updateShop only overwrites rows whose value
     * is 1, so a shop still at 0 keeps its local values when addShop later receives the same id.
     */
    public static final String SHOP_SYNC_STATUS = "shop_sync_status";

    public static final String TABLE_TOWN = "town";
    public static final String TOWN_ID = "town_id";
    public static final String TOWN_NAME = "town_name";

    /**
     * One row per call at a shop; positions 0 to 8 follow the CREATE order, with the time at 7 and
     * the status at 8, and every order reader depends on that order.
     */
    public static final String TABLE_ORDER = "orders";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_SHOP_ID = "order_shop_id";
    public static final String ORDER_LATITUDE = "order_lat";
    public static final String ORDER_LONGITUDE = "order_long";
    public static final String ORDER_ACCURACY = "order_accuracy";
    public static final String ORDER_TIME = "order_time";
    /**
     * 0 marks an order still to send, which uploadOrder and getUpMarkedDataList select;
     * deleteOrder resets it to 0 so the cancelled order is sent again.
     */
    public static final String ORDER_STATUS = "order_status";
    public static final String ORDER_REASON = "order_reason";
    /**
     * getTCPCall counts 1 as productive and 0 as a zero call, only type 1 orders pass
     * checkOrderForDelete, and deleteOrder marks a cancelled order by writing 9.
     */
    public static final String ORDER_TYPE = "order_type";

    /**
     * Product types; a row is unique only on the id and name pair, since checkType matches both.
     */
    public static final String TABLE_TYPE = "product_type";
    public static final String TYPE_ID = "type_id";
    public static final String TYPE_NAME = "type_name";

    /**
     * Beats, stored under table and column names spelled with bit; positions are id 0, name 1,
     * town id 2 and sync status 3.
     */
    public static final  String TABLE_BEATS = "bits";
    public static final  String BEATS_ID = "bit_up_id";
    public static final  String BEATS_NAME = "bit_up_name";
    public static final  String BITS_TOWN_ID = "bit_town_id";
    public static final  String BITS_SYNC_STATUS = "bit_up_status";

    public static final String TABLE_DEALER = "dealer";
    public static final String EMPS_ID = "emps_id";

    public static final String TABLE_PRODUCTIVE_ORDER = "product_orders";
    public static final String EMP_ID = "emp_id";
    public static final String SYNC_VERSION = "sync_version";

    public static final String TABLE_VERSION = "app_version";

    public static final String TABLE_BRAND = "product_brand";
    /**
     * Headquarters carry their state's id in a STATE_ID column, which getHQData filters on.
     */
    public static final String TABLE_HQ = "headquarter";
    public static final String HQ_ID = "hq_id";
    public static final String HQ_NAME = "hq_name";


    /**
     * Districts carry their headquarter's id in an HQ_ID column, which getDistrictData filters on.
     */
    public static final String TABLE_DISTRICT= "district";
    public static final String DISTRICT_ID = "district_id";
    public static final String DISTRICT_NAME = "district_name";

    /**
     * Location readings, one row per millisecond timestamp; positions are timestamp 0, longitude
     * 1, latitude 2, accuracy 3 and status 4, which the location uploaders read by index.
     */
    public static final String TABLE_LOCATION = "location";
    public static final String LOCATION_LATITUDE = "latitude";
    public static final String LOCATION_LONGITUDE = "longitude";
    public static final String LOCATION_ACCURACY = "loc_accuracy";
    public static final String LOCATION_TIMESTAMP = "loc_timestamp";
    /**
     * addLocation writes 0 here and the location uploaders select 0; no method in this class
     * writes another value, so a reading leaves the pending set only when deleteUploadedLocations
     * removes it.
     */
    public static final String LOCATION_STATUS = "loc_status";


    /**
     * Notifications received as JSON payloads, keyed by the notification id carried inside the
     * payload.
     */
    public static final String TABLE_NOTIFICATION = "notifications_table";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String NOTIFICATION_TIME = "notification_time";
    private static final String NOTIFICATION_TYPE = "notification_type";
    private static final String NOTIFICATION_IMAGE = "notification_image";
    private static final String NOTIFICATION_TITLE = "notification_title";
    private static final String NOTIFICATION_MESSAGE = "notification_message";
    /**
     * 0 for unread and 1 for read: addNotification writes 0, notificationMarkAsRead writes 1 and
     * getNotificationCounts counts the zeros.
     */
    private static final String NOTIFICATION_STATUS = "notification_status";
    private static final String HT_ID = "radom_id";
    private static final String HT_NAME = "ht_employee_name";

    public static final  String HT_EMPLOYEE_CODE = "ht_employee_code";
    public static final  String HT_DEPARTMENT = "ht_department";
    public static final String HT_TICKET_NO = "ht_ticket_no";
    public static final String HT_EMPLOYEE_SUBJECT = "ht_employee_subject";
    public static final String HT_EMPLOYEE_IMAGE= "ht_employee_image";
    public static final String HT_EMPLOYEE_MESSAGE= "ht_employee_message";

    public static final String HT_STATUS= "ht_employee_message";
    public static final String HT_REPLY= "ha_reply";


    public static final String ADD_HELP_SYNC_STATUS= "add_help_up_status";


    //Bits table upload status values: 0=local, 1=remote

    public DBHelper(Context context) {
        // Schema version 4 is compared with the version stored in the file; an older file goes
        // through onUpgrade, a missing one through onCreate.
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The timestamp is an INTEGER PRIMARY KEY, so it is the rowid and two readings taken in
        // the same millisecond cannot both be stored. Columns declared INTEGER still keep
        // fractional doubles such as 12.9716 as REAL, because SQLite converts a real value to
        // integer only when no precision is lost.
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (" + LOCATION_TIMESTAMP + " INTEGER PRIMARY KEY," + LOCATION_LONGITUDE + " INTEGER NOT NULL," + LOCATION_LATITUDE + " INTEGER NOT NULL," + LOCATION_ACCURACY + " INTEGER NOT NULL," + LOCATION_STATUS + " INTEGER NOT NULL"+")");
        // Single-column table of schema marker strings; onCreate seeds it through addVersion.
        db.execSQL("CREATE TABLE " + TABLE_VERSION + " (" + SYNC_VERSION + " TEXT NOT NULL" + ")");
        db.execSQL("CREATE TABLE " + TABLE_STATE + " (" + STATE_ID + " INTEGER NOT NULL," + STATE_NAME + " TEXT NOT NULL" + ")");
        db.execSQL("CREATE TABLE " + TABLE_SHOP_CATEGORY + " (" + CATEGORY_ID + " INTEGER NOT NULL," + CATEGORY_NAME + " TEXT NOT NULL" + ")");
        db.execSQL("CREATE TABLE " + TABLE_ORDER_RESON + " (" + REASON_ID + " INTEGER NOT NULL," + REASON_NAME + " TEXT NOT NULL" + ")");
        // HQ, district and town tables each add their parent's id as a third column, which the
        // fetch methods bind against to walk the hierarchy one level at a time.
        db.execSQL("CREATE TABLE " + TABLE_HQ + " (" + HQ_ID + " INTEGER NOT NULL," + HQ_NAME + " TEXT NOT NULL," + STATE_ID + " INTEGER NOT NULL" + ")");
        db.execSQL("CREATE TABLE " + TABLE_DISTRICT + " (" + DISTRICT_ID + " INTEGER NOT NULL," + DISTRICT_NAME + " TEXT NOT NULL," + HQ_ID + " INTEGER NOT NULL" + ")");
        db.execSQL("CREATE TABLE " + TABLE_TOWN + " (" + TOWN_ID + " INTEGER NOT NULL," + TOWN_NAME + " TEXT NOT NULL," + DISTRICT_ID + " INTEGER NOT NULL" + ")");
        // Beat ids are TEXT, so non-numeric codes are kept as written; the status column is last
        // at position 3.
        db.execSQL("CREATE TABLE " + TABLE_BEATS + " (" + BEATS_ID + " TEXT NOT NULL," + BEATS_NAME + " TEXT NOT NULL," + BITS_TOWN_ID + " INTEGER NOT NULL," + BITS_SYNC_STATUS + " INTEGER NOT NULL" +")");
        // This column order fixes the indexes used by getAllShop, getShopData, search and the shop
        // uploaders, with the remote image path last at 13. Only address, pincode, phone, GST and
        // the two image paths may be null; any other missing value makes the insert fail.
        db.execSQL("CREATE TABLE " + TABLE_SHOP + " (" + SHOP_ID + " TEXT NOT NULL," + SHOP_NAME + " TEXT NOT NULL," + SHOP_ADDRESS + " TEXT," + SHOP_PINCODE + " INTEGER," + SHOP_PHONE + " INTEGER," + SHOP_GST + " TEXT," + SHOP_IMAGE_PATH + " TEXT," + SHOP_BIT_ID + " TEXT NOT NULL," + SHOP_LAT + " INTEGER NOT NULL," + SHOP_LONG + " INTEGER NOT NULL," + SHOP_TYPE + " TEXT NOT NULL," + SHOP_CATEGORY + " TEXT NOT NULL," + SHOP_SYNC_STATUS + " INTEGER NOT NULL, " + SHOP_REMOTE_IMAGE_PATH + " TEXT" + ")");
        // The status column comes last at position 8, which the order readers expect; the ALTER
        // TABLE in onUpgrade also appends after the existing columns.
        db.execSQL("CREATE TABLE " + TABLE_ORDER + " (" + ORDER_ID + " TEXT NOT NULL," + ORDER_SHOP_ID + " INTEGER NOT NULL," + ORDER_LATITUDE + " INTEGER NOT NULL," + ORDER_LONGITUDE + " INTEGER NOT NULL," + ORDER_ACCURACY + " INTEGER NOT NULL," + ORDER_REASON + " INTEGER NOT NULL," + ORDER_TYPE + " INTEGER NOT NULL," + ORDER_TIME + " INTEGER NOT NULL," + ORDER_STATUS + " INTEGER NOT NULL" + ")");
        db.execSQL("CREATE TABLE " + TABLE_TYPE + " (" + TYPE_ID + " INTEGER NOT NULL," + TYPE_NAME + " TEXT NOT NULL" + ")");
        // Same definition and IF NOT EXISTS as in onUpgrade, so both paths yield the same table;
        // the notification id is the rowid, so a repeated id cannot form a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION + " (" + NOTIFICATION_ID + " INTEGER PRIMARY KEY,"+ NOTIFICATION_TIME + " INTEGER NOT NULL," + NOTIFICATION_TYPE + " INTEGER NOT NULL," + NOTIFICATION_IMAGE + " TEXT, "+ NOTIFICATION_TITLE + " TEXT, "+ NOTIFICATION_MESSAGE + " TEXT, "+ NOTIFICATION_STATUS + " INTEGER NOT NULL"+")");
        // Seeds the version table with the string 1, passing the db handed to onCreate because
        // calling the helper's own getter while onCreate runs is rejected as a recursive open.
        addVersion(db,"1");
    }
    /**
     * Inserts the version string only when checkVersion finds no equal row, returning true for a
     * new row and false when one was already there.
     */
    private Boolean addVersion(SQLiteDatabase db, String version){
        if(checkVersion(db, version)) {
            ContentValues values = new ContentValues();
            values.put(SYNC_VERSION, version);
            db.insert(TABLE_VERSION, null, values);
            return true;
        }
        return false;
    }
    /*insert operations*/
    public Boolean addState(SQLiteDatabase db, int id, String name) {
        // Idempotent insert: the check runs first, and both an inserted and an already present
        // state report true, so false only means a SQLiteException was raised. An existing row
        // keeps its old name; updateState is the way to change it.
        try {
            // checkState returns true when no row has this id, and also when its own query fails,
            // since it starts from true and only flips on a found row.
            if (checkState(db, id)) {
                ContentValues values = new ContentValues();
                values.put(STATE_ID, id);
                values.put(STATE_NAME, name);
                db.insert(TABLE_STATE, null, values);
                return true;
            } else {
                return true;
            }
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }

    }
    /**
     * Same pattern as addState for categories: inserted once per id, true whether inserted or
     * present, false only on SQLiteException.
     */
    public Boolean addShopCategory(SQLiteDatabase db, int id, String name) {
        try {
            if (checkCategory(db, id)) {
                ContentValues values = new ContentValues();
                values.put(CATEGORY_ID, id);
                values.put(CATEGORY_NAME, name);
                db.insert(TABLE_SHOP_CATEGORY, null, values);
                return true;
            } else {
                return true;
            }
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }

    }

    /**
     * Stores a headquarter with its state id once per id; an existing id keeps its old name and
     * state, which updateHQData would change.
     */
    public Boolean addHQData(SQLiteDatabase db, int id, String name, int stateID) {
        try {
            if (checkHQ(db, id)) {
                ContentValues values = new ContentValues();
                values.put(HQ_ID, id);
                values.put(HQ_NAME, name);
                values.put(STATE_ID, stateID);
                db.insert(TABLE_HQ, null, values);
                return true;
            } else {
                return true;
            }
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }

    }
    /**
     * Stores a district under its headquarter once per id, with the same true or false meaning as
     * addState.
     */
    public Boolean addDistrict(SQLiteDatabase db, int id, String name, int hqID) {
        try {
            if (checkDistrict(db, id)) {
                ContentValues values = new ContentValues();
                values.put(DISTRICT_ID, id);
                values.put(DISTRICT_NAME, name);
                values.put(HQ_ID, hqID);
                db.insert(TABLE_DISTRICT, null, values);
                return true;
            } else {
                return true;
            }
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }

    }
    /**
     * Takes a message data map whose body entry holds the notification as JSON text, and stores it
     * as unread unless a row with that id exists. It opens its own writable handle, unlike the
     * other add methods.
     */
    public void addNotification(Map<String, String> notificationdata) {
        JSONObject jsonobj = null;
        SQLiteDatabase db= this.getWritableDatabase();
        try {
            // A missing or malformed body makes the parse throw; the exception is printed and
            // jsonobj stays null, which the guard below turns into a silent no-op.
            jsonobj = new JSONObject(notificationdata.get("body"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getString throws JSONException when a key is absent, so a payload missing any of the
            // six fields is printed and skipped before anything is inserted.
            if (jsonobj!=null&&checkNotification(db, jsonobj.getString("notification_id"))) {
                ContentValues values = new ContentValues();
                values.put(NOTIFICATION_ID, jsonobj.getString("notification_id"));
                values.put(NOTIFICATION_TIME, jsonobj.getString("notification_time"));
                values.put(NOTIFICATION_TYPE, jsonobj.getString("notification_type"));
                values.put(NOTIFICATION_IMAGE, jsonobj.getString("notification_image"));
                values.put(NOTIFICATION_TITLE, jsonobj.getString("notification_title"));
                values.put(NOTIFICATION_MESSAGE, jsonobj.getString("notification_message"));
                // A new notification always starts unread; only notificationMarkAsRead moves it to
                // 1.
                values.put(NOTIFICATION_STATUS, 0);
                db.insert(TABLE_NOTIFICATION, null, values);
            }
        }catch (SQLiteException se){
            se.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when no notification has this id, and also when the query fails, so a failed
     * lookup lets the insert go ahead; the primary key still stops a second row with that id.
     */
    private boolean checkNotification(SQLiteDatabase db, String id) {
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION + " WHERE "+ NOTIFICATION_ID + " = ?";
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
                Log.d(Logtag.Database, "Notification Already Exists");
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Stores a town under its district once per id; an already present id is left untouched and
     * still reports true.
     */
    public Boolean addTown(SQLiteDatabase db,int id, String name, int districtID){
        try {
            if (checkTown(db, id)) {
                ContentValues values = new ContentValues();
                values.put(TOWN_ID, id);
                values.put(TOWN_NAME, name);
                values.put(DISTRICT_ID, districtID);
                db.insert(TABLE_TOWN, null, values);
                return true;
            } else {
                return true;
            }
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other reference tables, the existence check matches id and name together, so the
     * same id arriving with a new name is inserted as a second row and the old row stays.
     */
    public Boolean addType(SQLiteDatabase db, int id, String name) {
        try {
            if (checkType(db, id, name)) {
                ContentValues values = new ContentValues();
                values.put(TYPE_ID, id);
                values.put(TYPE_NAME, name);
                db.insert(TABLE_TYPE, null, values);
                return true;
            }else {
                return true;
            }
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }

    }
    /**
     * Appends one location reading stamped with the device clock in milliseconds and marked
     * pending. It returns true in every case: insert reports a failure such as a timestamp
     * collision by returning -1, which is not looked at here.
     */
    public Boolean addLocation(SQLiteDatabase db, double longitude, double latitude, float accuracy) throws SQLiteConstraintException {
        try {

            ContentValues values = new ContentValues();
            values.put(LOCATION_LONGITUDE, longitude);
            values.put(LOCATION_LATITUDE, latitude);
            values.put(LOCATION_ACCURACY, accuracy);
            // The timestamp is both the primary key and the value deleteUploadedLocations later
            // deletes by, so it must be unique per reading.
            values.put(LOCATION_TIMESTAMP, System.currentTimeMillis());

            // Stored as the text 0; the INTEGER affinity of the column turns it into the integer
            // 0, and the quoted '0' the uploaders compare with is converted the same way.
            values.put(LOCATION_STATUS, "0");
            db.insert(TABLE_LOCATION, null, values);

        }catch(SQLiteConstraintException re){
            re.printStackTrace();
            re.getMessage();
        }
        return true;
    }

    /**
     * Records an order once per order id; a repeated id keeps the first row and still returns
     * true. Shop id, type, reason, time and status arrive as strings and become integers through
     * column affinity when they look numeric, so time must be epoch milliseconds for the date
     * filters and getTCPCall to place it.
     */
    public Boolean addOrder(SQLiteDatabase db, String id, String shopID, double longitude, double latitude, float accuracy, String orderStatus, String type, String reason, String time) {
        try {
            if (checkOrder(db,id)) {
                ContentValues values = new ContentValues();
                values.put(ORDER_ID, id);
                values.put(ORDER_SHOP_ID, shopID);
                values.put(ORDER_LATITUDE, latitude);
                values.put(ORDER_LONGITUDE, longitude);
                values.put(ORDER_ACCURACY, accuracy);
                values.put(ORDER_TYPE, type);
                values.put(ORDER_REASON, reason);
                values.put(ORDER_TIME, time);
                values.put(ORDER_STATUS, orderStatus);
                db.insert(TABLE_ORDER, null, values);
                return true;
            }else {
                return true;
            }
        }catch(SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Cancels rather than removes: the row stays, its type becomes 9 and its status 0, so the next
     * upload of pending orders sends it again with the new type. It returns true even when no row
     * has the id.
     */
    public boolean deleteOrder(SQLiteDatabase db, String id) {
        try {
            ContentValues values = new ContentValues();
            // Type 9 takes the order out of both counts in getTCPCall, which match only 1 and 0,
            // and out of checkOrderForDelete, which needs 1.
            values.put(ORDER_TYPE, 9);
            values.put(ORDER_STATUS, 0);
            db.update(TABLE_ORDER, values, ORDER_ID + " = ?", new String[]{String.valueOf(id)});
            return true;
        } catch (Exception se) {
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Upserts a beat: inserts when the id is absent, otherwise overwrites name, status and town
     * through updateBeats, so a later call with the same id also replaces the stored status.
     */
    public Boolean addBeats(SQLiteDatabase db, String id, String name, int syncStatus, int townID ) {
        try {
            if (checkBeats(db,id)) {
                ContentValues values = new ContentValues();
                values.put(BEATS_ID, id);
                values.put(BEATS_NAME, name);
                values.put(BITS_SYNC_STATUS, syncStatus);
                values.put(BITS_TOWN_ID, townID);
                db.insert(TABLE_BEATS, null, values);
                return true;
            }else {
                return updateBeats(db, id, name, syncStatus, townID);
            }
        }catch(SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }
    public Boolean addShop(SQLiteDatabase db, String shopID, String shopName, String shopAddress, String shopPincode, String shopPhone, String shopGst, String shopImagePath, String shopRemoteImagePath, String shopBeatID, double latitude, double longitude, String shopType, String shopCategory, int syncStatus) {
        try{
            // A new id is inserted with both image paths; a known id goes to updateShop, which
            // changes the row only if it is already at status 1 and writes the remote path but not
            // the local one.
            if (checkShops(db,shopID)) {
                //shop not exist
                ContentValues values = new ContentValues();
                values.put(SHOP_ID, shopID);
                values.put(SHOP_NAME, shopName);
                values.put(SHOP_ADDRESS, shopAddress);
                values.put(SHOP_PINCODE, shopPincode);
                values.put(SHOP_PHONE, shopPhone);
                values.put(SHOP_GST, shopGst);
                values.put(SHOP_BIT_ID, shopBeatID);
                values.put(SHOP_LAT, latitude);
                values.put(SHOP_LONG, longitude);
                values.put(SHOP_TYPE, shopType);
                values.put(SHOP_CATEGORY, shopCategory);
                values.put(SHOP_SYNC_STATUS, syncStatus);
                values.put(SHOP_IMAGE_PATH, shopImagePath);
                values.put(SHOP_REMOTE_IMAGE_PATH, shopRemoteImagePath);
                db.insert(TABLE_SHOP, null, values);
                return true;
            }else {
                //shop exist
               return updateShop(db, shopID, shopName, shopAddress, shopPincode, shopPhone, shopGst, shopRemoteImagePath, shopBeatID, latitude, longitude, shopType, shopCategory, syncStatus);
            }
        }catch(SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }
    /**
     * The int id is inlined into the WHERE clause. update's count of changed rows is ignored, so
     * an unknown id still gives true.
     */
    public Boolean updateState(SQLiteDatabase db, int id, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(STATE_NAME, name);
            db.update(TABLE_STATE, values, STATE_ID + " = " + id, null);
            return true;
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }
    /**
     * Renames a category by id, with the same result rules as updateState.
     */
    public Boolean updateShopCategory(SQLiteDatabase db, int id, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(CATEGORY_NAME, name);
            db.update(TABLE_SHOP_CATEGORY, values, CATEGORY_ID + " = " + id, null);
            return true;
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites a headquarter's name and state by id; true unless SQLite throws, even when no row
     * matched.
     */
    public Boolean updateHQData(SQLiteDatabase db, int id, String name, int stateID) {
      try {
          ContentValues values = new ContentValues();
          values.put(HQ_NAME, name);
          values.put(STATE_ID, stateID);
          db.update(TABLE_HQ, values, HQ_ID + " = " + id, null);
          return true;
      }catch (SQLiteException se){
          se.printStackTrace();
          return false;
      }
    }
    /**
     * Rewrites a district's name and parent headquarter, so it moves to the other headquarter's
     * list in getDistrictData.
     */
    public Boolean updateDistrict(SQLiteDatabase db, int id, String name, int hqID) {
        try {
            ContentValues values = new ContentValues();
            values.put(DISTRICT_NAME, name);
            values.put(HQ_ID, hqID);
            db.update(TABLE_DISTRICT, values, DISTRICT_ID + " = " + id, null);
            return true;
        } catch (SQLiteException se) {
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites a town's name and parent district; getTownData then lists it under the new
     * district.
     */
    public Boolean updateTown(SQLiteDatabase db, int id, String name, int districtID) {
        try {
            ContentValues values = new ContentValues();
            values.put(TOWN_NAME, name);
            values.put(DISTRICT_ID, districtID);
            db.update(TABLE_TOWN, values, TOWN_ID + " = " + id, null);
            return true;
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Edit made on the device: updates the row with this id whatever its current status, and
     * writes the local image path while leaving the remote path as it was. Passing syncStatus 0
     * puts the shop back into the pending set that the shop uploaders read. Returns false only
     * after a SQLiteException.
     */
    public Boolean editShop(SQLiteDatabase db, String shopID, String shopName, String shopAddress, String shopPincode, String shopPhone, String shopGst, String imagePath, String shopBeatID, double latitude, double longitude, String shopType, String shopCategory, int syncStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put(SHOP_NAME, shopName);
            values.put(SHOP_ADDRESS, shopAddress);
            values.put(SHOP_ADDRESS, shopAddress);
            values.put(SHOP_PINCODE, shopPincode);
            values.put(SHOP_PHONE, shopPhone);
            values.put(SHOP_GST, shopGst);
            values.put(SHOP_IMAGE_PATH, imagePath);

            values.put(SHOP_BIT_ID, shopBeatID);
            values.put(SHOP_LAT, latitude);
            values.put(SHOP_LONG, longitude);
            values.put(SHOP_TYPE, shopType);
            values.put(SHOP_CATEGORY, shopCategory);
            values.put(SHOP_SYNC_STATUS, syncStatus);
            // The id is bound as a parameter, so text ids containing quotes or spaces need no
            // escaping.
            db.update(TABLE_SHOP, values, SHOP_ID + " = ?", new String[]{String.valueOf(shopID)});
            return true;
        }catch(SQLiteException se){
            se.printStackTrace();
        }
        return false;
    }

    /**
     * addShop routes known ids here. The imagePath argument lands in the remote image column, not
     * the local one, and the row is touched only when its status is 1; the result is true even
     * when that condition matched no row.
     */
    public Boolean updateShop(SQLiteDatabase db, String shopID, String shopName, String shopAddress, String shopPincode, String shopPhone, String shopGst, String imagePath, String shopBeatID, double latitude, double longitude, String shopType, String shopCategory, int syncStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put(SHOP_NAME, shopName);
            values.put(SHOP_ADDRESS, shopAddress);
            values.put(SHOP_ADDRESS, shopAddress);
            values.put(SHOP_PINCODE, shopPincode);
            values.put(SHOP_PHONE, shopPhone);
            values.put(SHOP_GST, shopGst);

            values.put(SHOP_BIT_ID, shopBeatID);
            values.put(SHOP_LAT, latitude);
            values.put(SHOP_LONG, longitude);
            values.put(SHOP_TYPE, shopType);
            values.put(SHOP_CATEGORY, shopCategory);
            values.put(SHOP_SYNC_STATUS, syncStatus);
            // Position 13 is the only image column this method writes; the local path at 6 keeps
            // whatever addShop or editShop stored.
            values.put(SHOP_REMOTE_IMAGE_PATH, imagePath);
            Log.d("ImageUpdation", "RemoteResponse for "+shopName+": "+ imagePath);
            // only shops already synced with the server are overwritten
            db.update(TABLE_SHOP, values, SHOP_ID + " = ? AND "+SHOP_SYNC_STATUS+" = '1' ", new String[]{String.valueOf(shopID)});
            return true;
        }catch(SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Renames a product type by id; because addType keys on id and name together, every row with
     * this id gets the new name.
     */
    public Boolean updateType(SQLiteDatabase db, int id, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(TYPE_NAME, name);
            db.update(TABLE_TYPE, values, TYPE_ID + " = " + id, null);
            return true;
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }
    /**
     * Replaces a beat's name, status and town by its text id, with no condition on the current
     * status, unlike updateShop.
     */
    public Boolean updateBeats(SQLiteDatabase db, String id, String name, int syncStatus, int townID) {
        try {
            ContentValues values = new ContentValues();
            values.put(BEATS_NAME, name);
            values.put(BITS_SYNC_STATUS, syncStatus);
            values.put(BITS_TOWN_ID, townID);
            db.update(TABLE_BEATS, values, BEATS_ID + " = ?", new String[]{String.valueOf(id)});
            return true;
        }catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /*fetch operations*/

    public ArrayList<HashMap<String, String>> getStateData(){
        // Lists every state sorted by name, each as a map with STATE_ID and STATE_NAME read from
        // positions 0 and 1; an empty table gives an empty list.
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_STATE+" ORDER BY " + STATE_NAME + " ASC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                // getString on the integer id column returns its decimal text, so an id stored as
                // 7 reaches callers as the string 7.
                category.put(STATE_ID, c.getString(0));
                category.put(STATE_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        c.close();
        return function_list;
    }

    /**
     * Returns categories in the order SQLite scans them, as id and name maps from positions 0 and
     * 1; an empty table yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getCategoryData(){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_SHOP_CATEGORY;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                category.put(CATEGORY_ID, c.getString(0));
                category.put(CATEGORY_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        return function_list;
    }

    /**
     * Returns order reasons unsorted as id and name maps from positions 0 and 1.
     */
    public ArrayList<HashMap<String, String>> getReasonData(){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_ORDER_RESON;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                category.put(REASON_ID, c.getString(0));
                category.put(REASON_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        return function_list;
    }

    /**
     * Lists the headquarters of one state, sorted by name. The id is bound as text; because
     * STATE_ID has INTEGER affinity, SQLite converts a numeric string such as 12 before comparing,
     * so it matches the stored integer 12.
     */
    public ArrayList<HashMap<String, String>> getHQData(String stateID){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_HQ + " WHERE "+STATE_ID+" = ?  ORDER BY "+HQ_NAME+" ASC";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(stateID)});
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                category.put(HQ_ID, c.getString(0));
                category.put(HQ_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        return function_list;
    }

    /**
     * Lists the districts of one headquarter sorted by name, the step after getHQData when walking
     * down the hierarchy.
     */
    public ArrayList<HashMap<String, String>> getDistrictData(String hqID){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_DISTRICT + " WHERE "+HQ_ID+" = ?  ORDER BY "+DISTRICT_NAME+" ASC";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(hqID)});
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                category.put(DISTRICT_ID, c.getString(0));
                category.put(DISTRICT_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        return function_list;
    }

    /**
     * Lists the towns of one district sorted by name, the last step of the hierarchy walk.
     */
    public ArrayList<HashMap<String, String>> getTownData(String districtID){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_TOWN+ " WHERE "+DISTRICT_ID+" = ?  ORDER BY "+TOWN_NAME+" ASC";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(districtID)});
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                category.put(TOWN_ID, c.getString(0));
                category.put(TOWN_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        return function_list;
    }
    /**
     * Returns all product types as id and name maps, including any repeated id that addType stored
     * with a different name.
     */
    public ArrayList<HashMap<String, String>> getType(){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_TYPE;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<>();
                category.put(TYPE_ID, c.getString(0));
                category.put(TYPE_NAME, c.getString(1));
                function_list.add(category);
            } while (c.moveToNext());
        }
        return function_list;
    }

    /**
     * Builds a BeatsModel per beat from id, name and sync status, so callers can tell beats still
     * at 0 from those at 1.
     */
    public ArrayList<BeatsModel> getBeatsData(){
        ArrayList<BeatsModel> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_BEATS;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Position 2, the town id, is skipped; the model's third value is the sync status
                // at position 3.
                BeatsModel beatsModel = new BeatsModel(c.getString(0), c.getString(1), c.getInt(3));
                function_list.add(beatsModel);
                Log.d(Logtag.Database, "BeatID: "+beatsModel.id+" BeatName: "+beatsModel.name+" BeatStatus: "+beatsModel.status);
            } while (c.moveToNext());
        }
        c.close();
        return function_list;
    }
/**
 * Lists the shops of one beat by matching the text beat id; each ShopModel gets id, name and the
 * sync status from position 12.
 */
public ArrayList<ShopModel> getShopData(String beatsID){
    ArrayList<ShopModel> function_list = new ArrayList<>();
    SQLiteDatabase db = this.getReadableDatabase();
    String selectQuery = "SELECT * FROM "+TABLE_SHOP+ " WHERE "+SHOP_BIT_ID +" = ? ";
    Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(beatsID)});
    if (c.moveToFirst()) {
        do {
            ShopModel shopModel = new ShopModel(c.getString(0), c.getString(1), c.getInt(12));
            function_list.add(shopModel);
        } while (c.moveToNext());
    }
    c.close();
    return function_list;
}
    // returns null when no shop name matches or the query fails
    public ArrayList<ShopModel> search(String beatsID, String searchKey){
        // Starts as null, so a search with no name hit returns null, while a hit list can still
        // come back empty when none of the hits belong to beatsID.
        ArrayList<ShopModel> function_list = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM "+TABLE_SHOP+ " WHERE "+SHOP_NAME +" like ?";
            // The key is wrapped in % on both sides and bound, so a key of ram matches any name
            // containing ram; SQLite's LIKE ignores case only for ASCII letters, and a % or _
            // inside the key acts as a wildcard.
            Cursor c = db.rawQuery(selectQuery, new String[] {"%"+searchKey+"%"});
            if (c.moveToFirst()) {
                ArrayList<ShopModel> found = new ArrayList<>();
                do {
                    ShopModel shopModel = new ShopModel(c.getString(0), c.getString(1), c.getInt(12));
                        // The name query spans every beat, so beat membership is checked here
                        // against position 7; a null beatsID throws, and the catch then returns
                        // function_list while it is still null.
                        if(beatsID.equals(c.getString(7))){
                            found.add(shopModel);
                        }
                } while (c.moveToNext());
                function_list = found;
            }
            c.close();
        }catch (Exception ignored){
        }
    return function_list;
}

    /**
     * Matches one shop id, giving each row as a map of all fourteen columns keyed by the column
     * names; pincode, phone and the coordinates come back as text.
     */
    public ArrayList<HashMap<String, String>> getAllShop(String shopID){
        ArrayList<HashMap<String, String>> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_SHOP+ " WHERE "+SHOP_ID +" = ? ";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(shopID)});
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> categories = new HashMap<>();
                categories.put(SHOP_ID, c.getString(0));
                categories.put(SHOP_NAME, c.getString(1));
                categories.put(SHOP_ADDRESS, c.getString(2));
                categories.put(SHOP_PINCODE, c.getString(3));
                categories.put(SHOP_PHONE, c.getString(4));
                categories.put(SHOP_GST, c.getString(5));
                categories.put(SHOP_IMAGE_PATH, c.getString(6));
                categories.put(SHOP_BIT_ID, c.getString(7));
                categories.put(SHOP_LAT, c.getString(8));
                categories.put(SHOP_LONG, c.getString(9));
                categories.put(SHOP_TYPE, c.getString(10));
                categories.put(SHOP_CATEGORY, c.getString(11));
                categories.put(SHOP_SYNC_STATUS, c.getString(12));
                categories.put(SHOP_REMOTE_IMAGE_PATH, c.getString(13));
                function_list.add(categories);
            } while (c.moveToNext());
        }
        c.close();
        return function_list;
    }

    /**
     * Lists every order as maps of all nine columns; a SQLException is printed and the list is
     * returned as built so far.
     */
    public ArrayList<HashMap<String, String>> getAllOrder(){
        ArrayList<HashMap<String, String>> function_list;
        SQLiteDatabase db;
        function_list = new ArrayList<>();
        try{
            db = this.getReadableDatabase();
            // ORDER_TIME holds epoch milliseconds, so descending order puts the latest call first.
            String selectQuery = "SELECT * FROM "+TABLE_ORDER+" ORDER BY "+ORDER_TIME+" DESC";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> categories = new HashMap<>();
                    categories.put(ORDER_ID, c.getString(0));
                    categories.put(ORDER_SHOP_ID, c.getString(1));
                    categories.put(ORDER_LATITUDE, c.getString(2));
                    categories.put(ORDER_LONGITUDE, c.getString(3));
                    categories.put(ORDER_ACCURACY, c.getString(4));
                    categories.put(ORDER_REASON, c.getString(5));
                    categories.put(ORDER_TYPE, c.getString(6));
                    categories.put(ORDER_TIME, c.getString(7));
                    categories.put(ORDER_STATUS, c.getString(8));
                    function_list.add(categories);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }catch(SQLException sQE){
            sQE.printStackTrace();
        }
        return function_list;
    }

    /**
     * Same mapping for one shop, limited to its five most recent orders by time; a shop with fewer
     * orders returns them all.
     */
    public ArrayList<HashMap<String, String>> getAllOrder(String shopID){
        ArrayList<HashMap<String, String>> function_list;
        SQLiteDatabase db;
        function_list = new ArrayList<>();
        String selectQuery ="SELECT * FROM "+TABLE_ORDER+" WHERE "+ORDER_SHOP_ID+"=? ORDER BY "+ORDER_TIME+" DESC LIMIT 5";
        try{
            db  = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(shopID)});
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> categories = new HashMap<>();
                    categories.put(ORDER_ID, c.getString(0));
                    categories.put(ORDER_SHOP_ID, c.getString(1));
                    categories.put(ORDER_LATITUDE, c.getString(2));
                    categories.put(ORDER_LONGITUDE, c.getString(3));
                    categories.put(ORDER_ACCURACY, c.getString(4));
                    categories.put(ORDER_REASON, c.getString(5));
                    categories.put(ORDER_TYPE, c.getString(6));
                    categories.put(ORDER_TIME, c.getString(7));
                    categories.put(ORDER_STATUS, c.getString(8));
                    function_list.add(categories);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }catch(SQLException sQE){
            sQE.printStackTrace();
        }
        return function_list;
    }


    /**
     * Existence test behind addState: true means no row has the id. A SQLiteException or
     * IllegalStateException is printed and also yields true.
     */
    public Boolean checkState(SQLiteDatabase db, int id){
        String selectQuery = "SELECT * FROM "+TABLE_STATE + " WHERE "+STATE_ID+" = "+id;
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Existence test for the version table. The version is inlined without quotes, so the string 1
     * becomes the numeric literal 1; SQLite applies the column's TEXT affinity to it before
     * comparing, so it still matches a stored '1'.
     */
    public Boolean checkVersion(SQLiteDatabase db, String version){
        String selectQuery = "SELECT * FROM "+TABLE_VERSION + " WHERE "+SYNC_VERSION+" = "+version;
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Existence test for categories: true when the id is absent or the query fails.
     */
    public Boolean checkCategory(SQLiteDatabase db, int id){
        String selectQuery = "SELECT * FROM "+TABLE_SHOP_CATEGORY + " WHERE "+CATEGORY_ID+" = "+id;
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Existence test for orders by bound text id; true when absent, which lets addOrder insert.
     */
    public Boolean checkOrder(SQLiteDatabase db, String id){
        String selectQuery = "SELECT * FROM "+TABLE_ORDER + " WHERE "+ORDER_ID+" = ? ";
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }
    /**
     * True only when the order exists, was placed within the last 24 hours by the device clock and
     * has type 1; an unknown id, an older order or a zero call gives false.
     */
    public Boolean checkOrderForDelete(SQLiteDatabase db, String orderID){
        String selectQuery = "SELECT * FROM "+TABLE_ORDER + " WHERE "+ORDER_ID+" = ? ";
        Boolean canDelete = false;
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(orderID)});
            if(c.moveToFirst()){
                // only productive orders from the last 24 hours can be deleted
                long difference = 86400000;
                long currentDate = System.currentTimeMillis();
                // With the clock at 1,000,000,000,000 ms the cutoff is 1,000,000,000,000 minus
                // 86,400,000 = 999,913,600,000, so an order stamped 999,950,000,000 passes and one
                // stamped 999,900,000,000 does not.
                long sub = currentDate - difference;
                // Columns are found by name here, not by position, so this check does not depend
                // on the CREATE order.
                long orderTime = c.getLong(c.getColumnIndex(ORDER_TIME));
                if(orderTime>sub&&c.getInt(c.getColumnIndex(ORDER_TYPE))==1){
                    canDelete = true;
                }
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return canDelete;
    }

    /**
     * Existence test for headquarters: true when the id is absent or the query fails.
     */
    public Boolean checkHQ(SQLiteDatabase db, int id){
        String selectQuery = "SELECT * FROM "+TABLE_HQ + " WHERE "+HQ_ID+" = "+id;
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Existence test for districts, with the same true-when-absent result.
     */
    public Boolean checkDistrict(SQLiteDatabase db, int id){
        String selectQuery = "SELECT * FROM "+TABLE_DISTRICT + " WHERE "+DISTRICT_ID+" = "+id;
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Existence test for towns, with the same true-when-absent result.
     */
    public Boolean checkTown(SQLiteDatabase db, int id){
        String selectQuery = "SELECT * FROM "+TABLE_TOWN + " WHERE "+TOWN_ID+" = "+id;
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Matches id and name together, so it reports absent whenever the pair differs from every
     * stored row, even if the id alone exists.
     */
    public Boolean checkType(SQLiteDatabase db, int id, String name){
        String selectQuery = "SELECT * FROM "+TABLE_TYPE +" WHERE "+TYPE_ID+" = "+id+" AND "+TYPE_NAME+" = ? ";
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }

    /**
     * Existence test for beats by text id; true sends addBeats to insert, false to updateBeats.
     */
    public Boolean checkBeats(SQLiteDatabase db, String bitsID){
        String selectQuery = "SELECT * FROM "+TABLE_BEATS +" WHERE "+BEATS_ID+" = ?";
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(bitsID)});
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }
    /**
     * Existence test for shops by text id; true sends addShop to insert, false to updateShop.
     */
    public Boolean checkShops(SQLiteDatabase db, String shopID){
        String selectQuery = "SELECT * FROM "+TABLE_SHOP +" WHERE "+SHOP_ID+" = ?";
        Boolean notExist = true;
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(shopID)});
            c.moveToFirst();
            if(c.getCount()>0){
                notExist = false;
            }
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return notExist;
    }
    /**
     * Every beat still at status 0 becomes an object with bit_code, bit_name and town_id, wrapped
     * with Empid under bits. Returns null when nothing is pending or when the wrapper cannot be
     * built.
     */
    public JSONObject uploadBits(Context context){
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_BEATS+" WHERE "+BITS_SYNC_STATUS+" = '"+"0"+"' ";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("bit_code", c.getString(0));
                    newObject.put("bit_name", c.getString(1));
                    // Position 2 is the town id; the status at 3 is not sent.
                    newObject.put("town_id", c.getString(2));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        // A null result, not an empty payload, is what signals that no beat is pending.
        if(jsonArray.length()>0){
            jsonObject = new JSONObject();
            try {
                jsonObject.put("Empid", SharedP.getEmployeeId(context));
                jsonObject.put("bits", jsonArray);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Sends every beat whatever its status, in the same format as uploadBits and with the same
     * null result for an empty table.
     */
    public JSONObject uploadBitsS(Context context){
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_BEATS;
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("bit_code", c.getString(0));
                    newObject.put("bit_name", c.getString(1));
                    newObject.put("town_id", c.getString(2));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if(jsonArray.length()>0){
            jsonObject = new JSONObject();
            try {
                jsonObject.put("Empid", SharedP.getEmployeeId(context));
                jsonObject.put("bits", jsonArray);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Builds a payload for a single pending shop, the first row at status 0 in scan order, wrapped
     * with Empid under shop; null when no shop is pending.
     */
    public JSONObject uploadShop(Context context){
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        // LIMIT 1 gives one shop per call; until that row's status changes from 0, every call
        // returns the same shop.
        String selectQuery = "SELECT * FROM " + TABLE_SHOP+" WHERE "+SHOP_SYNC_STATUS+" = '"+"0"+"' LIMIT 1";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("Shopcode", c.getString(0));
                    newObject.put("Shopname", c.getString(1));
                    newObject.put("Address", c.getString(2));
                    newObject.put("Pincode", c.getString(3));
                    newObject.put("shop_mobile", c.getString(4));
                    newObject.put("GST", c.getString(5));
                    // Identity_pic is always sent empty; the image paths at 6 and 13 are not read.
                    newObject.put("Identity_pic", "");
                    newObject.put("Bitid", c.getString(7));
                    newObject.put("Latitude", c.getString(8));
                    newObject.put("Longitude", c.getString(9));
                    // Type is sent empty in this builder, while uploadShopS and the getUp lists
                    // send position 10.
                    newObject.put("Type", "");
                    newObject.put("Category", c.getString(11));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        if(jsonArray.length()>0){
            jsonObject = new JSONObject();
            try {
                jsonObject.put("Empid", SharedP.getEmployeeId(context));
                jsonObject.put("shop", jsonArray);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Pages through all shops regardless of status, one row per call: LIMIT offset,1 skips offset
     * rows, so offsets 0, 1 and 2 return the first, second and third shop in scan order and an
     * offset equal to the shop count returns null.
     */
    public JSONObject uploadShopS(Context context, Integer offSet){
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_SHOP + " LIMIT " + offSet + ",1";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("Shopcode", c.getString(0));
                    newObject.put("Shopname", c.getString(1));
                    newObject.put("Address", c.getString(2));
                    newObject.put("Pincode", c.getString(3));
                    newObject.put("shop_mobile", c.getString(4));
                    newObject.put("GST", c.getString(5));
                    newObject.put("Identity_pic", "");
                    newObject.put("Bitid", c.getString(7));
                    newObject.put("Latitude", c.getString(8));
                    newObject.put("Longitude", c.getString(9));
                    newObject.put("Type", c.getString(10));
                    newObject.put("Category", c.getString(11));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if(jsonArray.length()>0){
            jsonObject = new JSONObject();
            try {
                jsonObject.put("Empid", SharedP.getEmployeeId(context));
                jsonObject.put("shop", jsonArray);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Returns every order as a JSON array of call_id, shop_id, coordinates, accuracy, reason, type
     * and time, without the status, or null when the table is empty.
     */
    public JSONArray getUploadOrderList(Context context){
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER;
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("call_id", c.getString(0));
                    newObject.put("shop_id", c.getString(1));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(3));
                    newObject.put("accuracy", c.getString(4));
                    newObject.put("order_reason", c.getString(5));
                    newObject.put("order_type", c.getString(6));
                    newObject.put("time", c.getString(7));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if (jsonArray.length() > 0) {
            return jsonArray;
        }
        return null;
    }
    /**
     * Offset paging over all orders, one per call: the object holds Empid and a one-element order
     * array, or the method returns null once offset reaches the order count.
     */
    public JSONObject uploadOrderS(Context context, Integer offset){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER+ " LIMIT "+offset+",1";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        try {
            // Empid is added before the query result is known; the object is simply dropped when
            // the null branch below is taken.
            jsonObject.put("Empid", SharedP.getEmployeeId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("call_id", c.getString(0));
                    newObject.put("shop_id", c.getString(1));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(3));
                    newObject.put("accuracy", c.getString(4));
                    newObject.put("order_reason", c.getString(5));
                    newObject.put("order_type", c.getString(6));
                    newObject.put("time", c.getString(7));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        try {
            if(jsonArray.length()>0){

                jsonObject.put("order", jsonArray);
            }else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Collects every order, location, shop and beat, regardless of status, into one array in that
     * order. Each object names its kind in action and carries an index that keeps counting across
     * all four sections.
     */
    public JSONArray getUpDataList(Context context){

        JSONArray jsonArray = new JSONArray();
        // With 2 orders and 3 locations, orders get indexes 0 and 1, locations 2 to 4 and the
        // first shop 5; an object whose put throws is left out and does not use up an index.
        Integer index = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        /*Get Orders*/
        String selectOrderQuery = "SELECT * FROM " + TABLE_ORDER;
        Cursor c = db.rawQuery(selectOrderQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_order");
                    newObject.put("index", index);
                    newObject.put("call_id", c.getString(0));
                    newObject.put("shop_id", c.getString(1));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(3));
                    newObject.put("accuracy", c.getString(4));
                    newObject.put("order_reason", c.getString(5));
                    newObject.put("order_type", c.getString(6));
                    newObject.put("time", c.getString(7));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Locations*/
        String selectLocationQuery = "SELECT * FROM " + TABLE_LOCATION;
        // The same cursor variable is reused for each section, each one closed before the next
        // query is assigned.
        c = db.rawQuery(selectLocationQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_location");
                    newObject.put("index", index);
                    // Location positions: 3 accuracy, 2 latitude, 1 longitude and 0 the timestamp,
                    // sent as time.
                    newObject.put("accuracy", c.getString(3));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(1));
                    newObject.put("time", c.getString(0));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Shops*/
        String selectShopQuery = "SELECT * FROM " + TABLE_SHOP;
        c = db.rawQuery(selectShopQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_shop");
                    newObject.put("index", index);
                    newObject.put("Shopcode", c.getString(0));
                    newObject.put("Shopname", c.getString(1));
                    newObject.put("Address", c.getString(2));
                    newObject.put("Pincode", c.getString(3));
                    newObject.put("shop_mobile", c.getString(4));
                    newObject.put("GST", c.getString(5));
                    newObject.put("Identity_pic", "");
                    newObject.put("Bitid", c.getString(7));
                    newObject.put("Latitude", c.getString(8));
                    newObject.put("Longitude", c.getString(9));
                    newObject.put("Type", c.getString(10));
                    newObject.put("Category", c.getString(11));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Beats*/
        String selectBitsQuery = "SELECT * FROM " + TABLE_BEATS;
        c = db.rawQuery(selectBitsQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_beats");
                    newObject.put("index", index);
                    newObject.put("bit_code", c.getString(0));
                    newObject.put("bit_name", c.getString(1));
                    newObject.put("town_id", c.getString(2));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        // Never null; an empty database gives an empty array.
        return jsonArray;
    }

    /**
     * Same four sections, object shapes and index numbering as getUpDataList, limited to rows
     * still at status 0 in each table.
     */
    public JSONArray getUpMarkedDataList(Context context){

        JSONArray jsonArray = new JSONArray();
        Integer index = 0;
        String selectQuery;
        SQLiteDatabase db = this.getReadableDatabase();
        /*Get Orders*/
        selectQuery = "SELECT * FROM " + TABLE_ORDER+" WHERE "+ORDER_STATUS+" = '"+"0"+"'";
        // The quoted '0' is converted to 0 against a column with INTEGER affinity and matches the
        // stored text 0 in the TEXT status column that onUpgrade adds, so both schemas select the
        // same rows.
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_order");
                    newObject.put("index", index);
                    newObject.put("call_id", c.getString(0));
                    newObject.put("shop_id", c.getString(1));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(3));
                    newObject.put("accuracy", c.getString(4));
                    newObject.put("order_reason", c.getString(5));
                    newObject.put("order_type", c.getString(6));
                    newObject.put("time", c.getString(7));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Locations*/
        selectQuery = "SELECT * FROM " + TABLE_LOCATION+" WHERE "+LOCATION_STATUS+" = '"+"0"+"' ";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_location");
                    newObject.put("index", index);
                    newObject.put("accuracy", c.getString(3));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(1));
                    newObject.put("time", c.getString(0));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Shops*/
        selectQuery = "SELECT * FROM " + TABLE_SHOP+" WHERE "+SHOP_SYNC_STATUS+" = '"+"0"+"'";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_shop");
                    newObject.put("index", index);
                    newObject.put("Shopcode", c.getString(0));
                    newObject.put("Shopname", c.getString(1));
                    newObject.put("Address", c.getString(2));
                    newObject.put("Pincode", c.getString(3));
                    newObject.put("shop_mobile", c.getString(4));
                    newObject.put("GST", c.getString(5));
                    newObject.put("Identity_pic", "");
                    newObject.put("Bitid", c.getString(7));
                    newObject.put("Latitude", c.getString(8));
                    newObject.put("Longitude", c.getString(9));
                    newObject.put("Type", c.getString(10));
                    newObject.put("Category", c.getString(11));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Beats*/
        selectQuery = "SELECT * FROM " + TABLE_BEATS+" WHERE "+BITS_SYNC_STATUS+" = '"+"0"+"' ";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_beats");
                    newObject.put("index", index);
                    newObject.put("bit_code", c.getString(0));
                    newObject.put("bit_name", c.getString(1));
                    newObject.put("town_id", c.getString(2));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        // Returns the array even when empty; never null.
        return jsonArray;
    }

    /**
     * Like getUpMarkedDataList, except that orders are chosen by age instead of status: the filter
     * picks a window back from now, and every order newer than the cutoff is sent, pending or not.
     * filter must be one of the five keys below; any other leaves the query text ending in WHERE
     * with no condition.
     */
    public JSONArray getUpFilteredDataList(Context context, String filter){
        JSONArray jsonArray = new JSONArray();
        Integer index = 0;
        String selectQuery = "SELECT * FROM "+TABLE_ORDER+" WHERE ";
        int selectionArg = -1;
        // Maps the filter key to a window number 0 to 4; the second switch turns that number into
        // a cutoff time.
        switch (filter){
            case "today":
                selectionArg = 0;
                break;
            case "yesterday":
                selectionArg = 1;
                break;
            case "sevenday":
                selectionArg = 2;
                break;
            case "fifteenday":
                selectionArg = 3;
                break;
            case "month":
                selectionArg = 4;
                break;
        }
        // order time windows: 12 hours, 2 days, 7 days, 15 days and 30 days
        switch (selectionArg){
            case 0:
                // 43,200,000 ms is 12 hours; with the clock at 1,000,000,000,000 the cutoff is
                // 999,956,800,000 and only orders stamped later are kept.
                long difference = 43200000;
                long currentDate = System.currentTimeMillis();
                long sub = currentDate - difference;
                // The cutoff is quoted as text, but ORDER_TIME has INTEGER affinity, so SQLite
                // converts it to a number before the greater-than test.
                selectQuery = "SELECT * FROM "+TABLE_ORDER+" WHERE "+ORDER_TIME+" > '" + sub+ "'";
                break;
            case 1:
                // 172,800,000 ms is two days.
                difference = 172800000;
                currentDate = System.currentTimeMillis();
                sub = currentDate - difference;
                selectQuery = "SELECT * FROM "+TABLE_ORDER+" WHERE "+ORDER_TIME+" > '" + sub+ "'";
                break;
            case 2:
                // 604,800,000 ms is seven days.
                difference = 604800000;
                currentDate = System.currentTimeMillis();
                sub = currentDate - difference;
                selectQuery = "SELECT * FROM "+TABLE_ORDER+" WHERE "+ORDER_TIME+" > '" + sub+ "'";
                break;
            case 3:
                // 1,296,000,000 ms is fifteen days.
                difference = 1296000000;
                currentDate = System.currentTimeMillis();
                sub = currentDate - difference;
                selectQuery = "SELECT * FROM "+TABLE_ORDER+" WHERE "+ORDER_TIME+" > '" + sub+ "'";
                break;
            case 4:
                difference = 1296000000;
                currentDate = System.currentTimeMillis();
                sub = currentDate - difference;
                // sub is already now minus fifteen days, and subtracting the fifteen-day
                // difference again puts the cutoff at now minus 2,592,000,000 ms, thirty days.
                selectQuery = "SELECT * FROM "+TABLE_ORDER+" WHERE "+ORDER_TIME+" > '" + (sub-difference)+ "'";
                break;
        }
        Log.d("ResponseQuery", selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        /*Get Orders*/
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_order");
                    newObject.put("index", index);
                    newObject.put("call_id", c.getString(0));
                    newObject.put("shop_id", c.getString(1));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(3));
                    newObject.put("accuracy", c.getString(4));
                    newObject.put("order_reason", c.getString(5));
                    newObject.put("order_type", c.getString(6));
                    newObject.put("time", c.getString(7));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Locations*/
        selectQuery = "SELECT * FROM " + TABLE_LOCATION+" WHERE "+LOCATION_STATUS+" = '"+"0"+"' ";
        // Locations, shops and beats ignore the filter and are chosen by status 0, exactly as in
        // getUpMarkedDataList.
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_location");
                    newObject.put("index", index);
                    newObject.put("accuracy", c.getString(3));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(1));
                    newObject.put("time", c.getString(0));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Shops*/
        selectQuery = "SELECT * FROM " + TABLE_SHOP+" WHERE "+SHOP_SYNC_STATUS+" = '"+"0"+"'";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_shop");
                    newObject.put("index", index);
                    newObject.put("Shopcode", c.getString(0));
                    newObject.put("Shopname", c.getString(1));
                    newObject.put("Address", c.getString(2));
                    newObject.put("Pincode", c.getString(3));
                    newObject.put("shop_mobile", c.getString(4));
                    newObject.put("GST", c.getString(5));
                    newObject.put("Identity_pic", "");
                    newObject.put("Bitid", c.getString(7));
                    newObject.put("Latitude", c.getString(8));
                    newObject.put("Longitude", c.getString(9));
                    newObject.put("Type", c.getString(10));
                    newObject.put("Category", c.getString(11));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        /*Get Beats*/
        selectQuery = "SELECT * FROM " + TABLE_BEATS+" WHERE "+BITS_SYNC_STATUS+" = '"+"0"+"' ";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("action", "save_beats");
                    newObject.put("index", index);
                    newObject.put("bit_code", c.getString(0));
                    newObject.put("bit_name", c.getString(1));
                    newObject.put("town_id", c.getString(2));
                    jsonArray.put(newObject);
                    index = index + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        return jsonArray;
    }

    /**
     * Payload for a single pending order: Empid plus a one-element order array for the first
     * status 0 row, or null when none is pending. The order stays pending until its status
     * changes, so repeated calls return the same order.
     */
    public JSONObject uploadOrder(Context context){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER+" WHERE "+ORDER_STATUS+" = '"+"0"+"' LIMIT 1";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        try {
            jsonObject.put("Empid", SharedP.getEmployeeId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    newObject.put("call_id", c.getString(0));
                    newObject.put("shop_id", c.getString(1));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(3));
                    newObject.put("accuracy", c.getString(4));
                    newObject.put("order_reason", c.getString(5));
                    newObject.put("order_type", c.getString(6));
                    newObject.put("time", c.getString(7));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
            c.close();
            // The array is empty here only if every put failed, and then the method falls through
            // to return null.
            if(jsonArray.length()>0){
                try {
                    jsonObject.put("order", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }
        c.close();
        return null;
    }

    /**
     * Deletes the locations of a payload that uploadLocation built, by their time, so a location
     * recorded after the payload was built stays for the next upload.
     */
    public void deleteUploadedLocations(SQLiteDatabase db, JSONObject uploaded) throws JSONException {
        // getJSONArray throws when Location is missing, so the argument must have the shape
        // uploadLocation builds.
        JSONArray sent = uploaded.getJSONArray("Location");
        for (int i = 0; i < sent.length(); i++) {
            // Each time string is bound and converted through the INTEGER primary key's affinity,
            // so 1000000000000 removes the reading stamped with that millisecond; a time with no
            // row deletes nothing. The handle must allow writes.
            db.delete(TABLE_LOCATION, LOCATION_TIMESTAMP + " = ?", new String[]{sent.getJSONObject(i).getString("time")});
        }
    }

    /**
     * Builds one payload holding every location still at status 0, wrapped with Empid under
     * Location; null when none is pending. Rows are not marked after being read, so they stay
     * pending until deleteUploadedLocations removes them.
     */
    public JSONObject uploadLocation(Context context){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM " + TABLE_LOCATION+" WHERE "+LOCATION_STATUS+" = '"+"0"+"' ";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JSONObject newObject = new JSONObject();
                try {
                    // Column positions: accuracy 3, latitude 2, longitude 1 and the timestamp 0 as
                    // time, the value deleteUploadedLocations later matches on.
                    newObject.put("accuracy", c.getString(3));
                    newObject.put("latitude", c.getString(2));
                    newObject.put("longitude", c.getString(1));
                    newObject.put("time", c.getString(0));
                    jsonArray.put(newObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if(jsonArray.length()>0){
            try {
                jsonObject.put("Empid", SharedP.getEmployeeId(context));
                jsonObject.put("Location", jsonArray);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a file at version 1 runs both blocks, one at 2 or 3 only the
        // notification block, and one at 4 neither.
        if(oldVersion<2){
            // ADD COLUMN appends after the existing columns; the column is declared TEXT here, and
            // the status filters' quoted '0' matches a stored text 0 on it.
            db.execSQL("ALTER TABLE " + TABLE_ORDER + " ADD COLUMN "+ORDER_STATUS+" TEXT");
        }
        if(oldVersion<4){
            // Same statement as in onCreate with IF NOT EXISTS, so running it on a file that
            // already has the table changes nothing.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION + " (" + NOTIFICATION_ID + " INTEGER PRIMARY KEY,"+ NOTIFICATION_TIME + " INTEGER NOT NULL," + NOTIFICATION_TYPE + " INTEGER NOT NULL," + NOTIFICATION_IMAGE + " TEXT, "+ NOTIFICATION_TITLE + " TEXT, "+ NOTIFICATION_MESSAGE + " TEXT, "+ NOTIFICATION_STATUS + " INTEGER NOT NULL"+")");
        }
    }

    /**
     * Returns every notification newest first; among equal times, unread (0) sorts before read
     * (1). Each row is copied position by position into a NotificationList.
     */
    public List<NotificationList> getNotifications() {
        List<NotificationList> function_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION+" ORDER BY "+NOTIFICATION_TIME +" DESC, "+NOTIFICATION_STATUS+" ASC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                NotificationList notificationLists = new NotificationList();
                notificationLists.setU_notification_id(c.getString(0));
                notificationLists.setU_notification_timestamp(c.getString(1));
                notificationLists.setU_notification_type(c.getString(2));
                notificationLists.setNotification_image(c.getString(3));
                notificationLists.setU_notification_title(c.getString(4));
                notificationLists.setU_notification_message(c.getString(5));
                notificationLists.setU_notification_status(c.getString(6));
                function_list.add(notificationLists);
            } while (c.moveToNext());
        }
        c.close();
        return function_list;
    }

    /**
     * Sets the status to 1 for the given id; true unless SQLite throws, including when no row has
     * that id.
     */
    public Boolean notificationMarkAsRead(String u_notification_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(NOTIFICATION_STATUS, 1);
            db.update(TABLE_NOTIFICATION, values, NOTIFICATION_ID + " = ?", new String[]{String.valueOf(u_notification_id)});
            return true;
        }
        catch (SQLiteException se){
            se.printStackTrace();
            return false;
        }
    }

    /**
     * True only when at least one row was deleted, so an unknown id gives false.
     */
    public boolean removeNotification(String u_notification_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NOTIFICATION, NOTIFICATION_ID+"=?", new String[]{String.valueOf(u_notification_id)}) > 0;
    }

    /**
     * Counts unread rows by the size of a full SELECT; returns 0 when the query fails, since cnt
     * starts at 0.
     */
    public Integer getNotificationCounts(){
        Integer cnt = 0;
        try{
            Cursor c;
            SQLiteDatabase db;
            String selectQuery;
            db = this.getWritableDatabase();
            selectQuery ="SELECT * FROM "+TABLE_NOTIFICATION+" WHERE "+ NOTIFICATION_STATUS + " = 0" ;
            c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            cnt = c.getCount();
            c.close();
            c = null;
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        Log.d("DBHelper", "Query Found "+cnt);
        return cnt;
    }

    /**
     * Computes today's call figures from the orders table: the number of type 1 and type 0 rows
     * whose time falls on the device's current local date, their sum, the productive share and
     * that share as a percentage.
     */
    public TCPCCall getTCPCall(){
        TCPCCall tcpcCall = new TCPCCall();
        Double productiveCalls = 0.0;
        Double zeroCalls = 0.0;
        Double totalCalls;
        Double ratio;
        Double percentage;

        // productive calls (order_type 1) placed today, by the device's local day
        String productiveQuery = "SELECT * FROM "+TABLE_ORDER + " WHERE " + ORDER_TYPE + " = 1 AND date(datetime(order_time / 1000 , 'unixepoch', 'localtime')) = date('now', 'localtime')";
        Cursor cursor;
        try {
            // order_time / 1000 is integer division, so 1000000000999 ms becomes 1000000000 s
            // before unixepoch turns it into a moment and localtime shifts it to the device zone;
            // the date part is then compared with today's local date.
            cursor = this.getReadableDatabase().rawQuery(productiveQuery, null);
            cursor.moveToFirst();
            // The count of a full SELECT gives the number of calls; a failed query leaves the
            // count at 0.
            productiveCalls = (double) cursor.getCount();
            cursor.close();
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        // zero calls (order_type 0) placed today
        String zeroCallQuery = "SELECT * FROM "+TABLE_ORDER + " WHERE " + ORDER_TYPE + " = 0 AND date(datetime(order_time / 1000 , 'unixepoch', 'localtime')) = date('now', 'localtime')";
        Cursor cursor2;
        try {
            cursor2 = this.getReadableDatabase().rawQuery(zeroCallQuery, null);
            cursor2.moveToFirst();
            zeroCalls = (double) cursor2.getCount();
            cursor2.close();
        }catch (SQLiteException se){
            se.printStackTrace();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        Log.d("DBHelper", "PRODUCTIVE : "+productiveCalls);
        Log.d("DBHelper", "Zero Call : "+zeroCalls);
        try {
            tcpcCall.setProductiveCall(productiveCalls);
            // Type 9 orders written by deleteOrder fall in neither count, so they do not add to
            // the total.
            tcpcCall.setTotalCall(productiveCalls + zeroCalls);
            totalCalls = productiveCalls + zeroCalls;
            // Java double division by 0.0 yields NaN rather than throwing, so no calls today is
            // sent to the catch below, which sets the zeros. With 3 productive and 1 zero call,
            // ratio is 3 / 4 = 0.75 and percentage is 75.0.
            if (totalCalls == 0) {
                throw new ArithmeticException("no calls today");
            }
            ratio = productiveCalls / totalCalls;
            tcpcCall.setRatio(ratio);
            Log.d("DBHelper", "Ratio : "+ratio);
            percentage = (productiveCalls / totalCalls) * 100;
            tcpcCall.setPercentage(percentage);
            Log.d("DBHelper", "Percentage : "+percentage);
        }catch (Exception e){
            e.printStackTrace();
            tcpcCall.setProductiveCall(0.0);
            tcpcCall.setTotalCall(0.0);
            tcpcCall.setRatio(0.0);
            tcpcCall.setPercentage(0.0);
        }

        return tcpcCall;
    }

    /**
     * Copies the database file byte for byte into the Download folder of primary external storage
     * under a timestamped name, then shows a toast with the backup path. It reads the file
     * directly and does not open the database through the helper.
     */
    public static void exportDB(Context context) {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source=null;
        FileChannel destination = null;
        // The six S letters print milliseconds zero-padded to six digits, so 7 ms becomes 000007;
        // two exports get the same name only if they run in the same millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy-HH_mm_ss_SSSSSS");
        Date resultdate = new Date();
        // Relative to Environment.getDataDirectory, this is the app's databases folder, found
        // through the package name of context.
        String currentDBPath = "/data/"+context.getPackageName()+"/databases/"+DBHelper.DATABASE_NAME ;
        String backupDBPath = "/Download/"+"ACME_"+"BACKUP_FILE_"+sdf.format(resultdate);
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // transferFrom copies up to source.size() bytes into the destination from position 0;
            // FileOutputStream creates the file, so each run leaves a separate backup.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            // The toast is shown only after both channels closed. An IOException is only printed,
            // with no message to the user; the channels it left open are closed below.
            Toast.makeText(context, "DB Exported to "+backupDBPath, Toast.LENGTH_LONG).show();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a FileChannel that is already closed returns at once, so this also runs
            // without effect after the normal path closed both.
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
