/*
 * Runs a full data sync as a foreground service: each start command reads the pending local
 * records for the scope set in NewSyncViewActivity.action, posts them to the server one at a time,
 * then downloads reference data in a fixed chain of fifteen requests into the local SQLite
 * database. The uploadAllData AsyncTask does the work. Its doInBackground uploads each record
 * through uploadToServer, then starts doNext, whose Volley callbacks each call doNext again until
 * the last step releases a semaphore and lets doInBackground return. Every progress message goes
 * through sendMessageToActivity, which reads the shared fields totalTask and runningTask,
 * broadcasts a local "ProgressUpdate" intent and updates the notification. onPostExecute deletes
 * the uploaded locations, posts a finished notification and stops the service.
 */
package com.fenlaro.sfmlite.newService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.app.NewSyncViewActivity;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.appUtils.VolleyHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSyncService extends Service {
    /**
     * Set to the service itself on the first start command, then used for toasts, DBHelper
     * instances, Volley requests, SharedP lookups and local broadcasts.
     */
    Context mContext;


    /**
     * Number of the next download step: doNext dispatches on it and then increments it, and
     * sendMessageToActivity turns it into a percentage over 15.
     */
    public int runningTask = 0;
    /**
     * ID under which progress updates and the finished notification are posted; startForeground in
     * onStartCommand uses the separate ID 7711.
     */
    Integer notificationID = 100;

    /**
     * Opened in onStartCommand through dbhelper.getReadableDatabase; every download step writes
     * its rows through it, and onPostExecute runs its delete on it.
     */
    private SQLiteDatabase database;
    /**
     * Count of records to upload, set before the task starts. sendMessageToActivity uses it as the
     * upload denominator, and a call whose index is totalTask is shown as a status or download
     * message rather than an upload step.
     */
    public Integer totalTask = 0;
    /**
     * Created once per service instance in onStartCommand and kept for later start commands.
     */
    public DBHelper dbhelper;
    /**
     * Fetched and set up on the first start command only; its presence is the test that skips
     * building the notification again.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Shared builder that sendMessageToActivity and onPostExecute keep changing and rebuilding, so
     * all notification updates reuse one set of builder settings.
     */
    private Notification.Builder notificationBuilder;
    boolean uploadOrderFailed = false;
    private JSONArray uploadOrdersList;
    private Integer orderOffsetCount = 0;

    /**
     * Channel ID registered by createChannel on API 26 and later and passed to the notification
     * builder there.
     */
    private static final String CHANNEL_ID = "SFM_LITE";

    /**
     * Android creates the service through this no-argument constructor; all setup waits for
     * onStartCommand.
     */
    public NewSyncService() {
    }

    /**
     * Loads the records to upload for the scope chosen in NewSyncViewActivity.action, starts the
     * upload and download task, and promotes the service to the foreground. Each start command
     * launches a new task, which starts its downloads at step 0; the DBHelper is made once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Set lazily so that repeated start commands reuse the same context.
        if (mContext == null) {
            mContext = this;
        }

        if (dbhelper == null) {
            dbhelper = new DBHelper(mContext);
        }

        if(dbhelper != null) {

            database = dbhelper.getReadableDatabase();
            // An action that matches none of the cases leaves this empty array, so totalTask
            // becomes 0 and the task goes straight to the downloads. NewSyncViewActivity.action
            // must not be null, because a switch on a null String throws NullPointerException.
            JSONArray uploadOrdersList = new JSONArray();
            // "sync_all" takes every pending record, the five date scopes pass their own action
            // text to getUpFilteredDataList as the filter, and "logout" takes the records from
            // getUpMarkedDataList.
            switch (NewSyncViewActivity.action) {
                case "sync_all":
                    Toast.makeText(mContext, "Sync All Started", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpDataList(mContext);
                    break;
                case "today":
                    Toast.makeText(mContext, "Sync All Started (Today)", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpFilteredDataList(mContext,"today");
                    break;
                case "yesterday":
                    Toast.makeText(mContext, "Sync All Started (Yesterday)", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpFilteredDataList(mContext,"yesterday");
                    break;
                case "sevenday":
                    Toast.makeText(mContext, "Sync All Started (Last 7 Days)", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpFilteredDataList(mContext,"sevenday");
                    break;
                case "fifteenday":
                    Toast.makeText(mContext, "Sync All Started (Last 15 Days)", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpFilteredDataList(mContext,"fifteenday");
                    break;
                case "month":
                    Toast.makeText(mContext, "Sync All Started (Last Month)", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpFilteredDataList(mContext,"month");
                    break;
                case "logout":
                    Toast.makeText(mContext, "Syncing and Logout", Toast.LENGTH_SHORT).show();
                    uploadOrdersList = dbhelper.getUpMarkedDataList(mContext);
                    break;
            }
            // Set before execute so that the first progress message from doInBackground already
            // has the record count.
            totalTask = uploadOrdersList.length();
            // Each start command makes a new task instance with its own semaphore, and the task's
            // first argument is the record list chosen above.
            new uploadAllData().execute(uploadOrdersList);
        } else {
            Toast.makeText(mContext, "Internal Issue", Toast.LENGTH_SHORT).show();
        }

        try {
            // The notification is built only on the first start command; later commands pass the
            // existing notification object to startForeground again.
            if (notificationManager == null) {
                notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);

                // From API 26 a builder needs a channel, so createChannel registers one and hands
                // back its ID; older versions use the builder without a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new Notification.Builder(getApplicationContext(),createChannel());
                } else {
                    notificationBuilder = new Notification.Builder(getApplicationContext());
                }

                // Ongoing notification with a 0-of-100 determinate bar and "Preparing..." text,
                // shown until the first progress update replaces it.
                notificationBuilder.setOngoing(true)
                        .setContentTitle("Sync Data")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText("Preparing...")
                        .setTicker("Syncing")
                        .setProgress(100, 0, false);
                notification = notificationBuilder.build();
                notificationManager.notify(notificationID, notification);

            }
            int notifyID = 7711; // ID of the foreground notification
            // Promotes the service to the foreground with the same notification object under ID
            // 7711. Any exception in this block is only printed, so the method still returns
            // START_STICKY.
            startForeground(notifyID, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY lets the system recreate the service after killing it. The intent argument
        // is never read; the scope always comes from the static NewSyncViewActivity.action.
        return Service.START_STICKY;

    }

    /**
     * Registers the channel with default importance, taking its name and description from string
     * resources, and returns CHANNEL_ID. Below API 26 it only returns the ID, which the caller
     * does not use there.
     */
    @NonNull
    private synchronized String createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription(description);

            // register the channel with the system. You can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        return CHANNEL_ID;
    }

    /**
     * Builds an application/x-www-form-urlencoded body from the object's top-level keys: key=value
     * pairs joined by "&", each side UTF-8 percent-encoded, values through toString. For example
     * {"data":"{\"a\":1}"} becomes data=%7B%22a%22%3A1%7D. An empty object gives an empty string,
     * and pairs follow the object's key iteration order.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // The first pair gets no separator, so the body never starts with "&".
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();

    }

    /**
     * Binding throws UnsupportedOperationException, so the service works only through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }



    /**
     * Serves only as the progress type parameter of uploadAllData and has no members.
     */
    public class ProgressObject {
    }


    /**
     * Task that takes one JSONArray of records. doInBackground uploads them on the worker thread,
     * drives the download chain and blocks until the chain ends. Its "completed" result then
     * reaches onPostExecute.
     */
    public class uploadAllData extends AsyncTask<JSONArray, ProgressObject, String> {

        /**
         * The records for this run; only the first argument passed to execute is kept.
         */
        JSONArray uploadArray;

        /**
         * Starts with zero permits, so acquire in doInBackground blocks until
         * saveProductiveOrder's callback releases one. Each task instance has its own semaphore.
         */
        private final Semaphore semaphore = new Semaphore(0);

        @Override
        protected String doInBackground(JSONArray... jsonArrays) {
            uploadArray = jsonArrays[0];

            // Passing totalTask as the index makes sendMessageToActivity show this text as a
            // status message and not as an upload step.
            sendMessageToActivity(mContext, "Uploading Data : Checking", totalTask);
            // With no records, the connectivity probe and uploads are skipped and only a "No Data
            // to Upload" status is sent before the downloads.
            if (uploadArray.length() > 0) {
                // The upload URL is resolved once and shared by every record in this run.
                String url = SharedP.getReqUrl("upload_all_data");

                try {
                    // Probes SharedP.SOCKET_URL on port 80 with a 2000 ms connect timeout, trying
                    // a second time if the first attempt throws. Both failures are only printed,
                    // so the uploads go ahead whatever the probe finds.
                    InetSocketAddress sockaddr = new InetSocketAddress(SharedP.SOCKET_URL, 80);
                    Socket sock = new Socket();
                    sock.connect(sockaddr, 2000);
                    sock.close();

                } catch (IOException e) {
                    // Retry the connectivity check once
                    try{
                        InetSocketAddress sockaddr = new InetSocketAddress(SharedP.SOCKET_URL, 80);
                        Socket sock = new Socket();
                        sock.connect(sockaddr, 2000);
                        sock.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }



                // Records are sent one after another on this thread, since uploadToServer blocks
                // until each response arrives. Each record gets the employee ID added under
                // "Empid" before sending. An entry that is not a JSON object is skipped after its
                // stack trace is printed, and the loop moves on.
                for (int i = 0; i < uploadArray.length(); i++) {

                    try {
                        JSONObject uploadJSON = uploadArray.getJSONObject(i);
                        uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
                        // The zero-based index i is passed so that progress shows i + 1 of
                        // totalTask; the returned response is not used here.
                        uploadToServer(uploadJSON, i, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sendMessageToActivity(mContext, "Uploading Data : No Data to Upload", totalTask);
            }

            // Starts the download chain at step 0, also when an earlier task of this service ran
            // it to the end. This happens whether or not there was anything to upload.
            runningTask = 0;
            doNext();

            // Wait until the last download step releases the semaphore
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The returned text is only passed to super.onPostExecute; the completion work there
            // does not depend on it.
            return "completed";
        }


        /**
         * Dispatches the download step whose number is in runningTask and then increments it. Each
         * step's callback calls doNext again, so the steps run strictly one after another in the
         * order 0 to 14. The increment happens right after the request is queued, and a callback's
         * call waits for this one to return, so by then runningTask already points at the next
         * step. Adding or reordering steps means changing these case numbers, the divisor 15 in
         * sendMessageToActivity, and which step releases the semaphore.
         */
        private synchronized void doNext() {
            switch (runningTask) {
                case 0:
                    getTargetData();
                    break;
                case 1:
                    sendMessageToActivity(mContext, "Downloading Loacation: States...", totalTask);
                    saveStateData();
                    break;
                case 2:
                    sendMessageToActivity(mContext, "Downloading Loacation: HQ...", totalTask);
                    saveHQData();
                    break;
                case 3:
                    sendMessageToActivity(mContext, "Downloading Loacation: Districts...", totalTask);
                    saveDistrictData();
                    break;
                case 4:
                    sendMessageToActivity(mContext, "Downloading Loacation: Towns...", totalTask);
                    saveTownData();
                    break;
                case 5:
                    sendMessageToActivity(mContext, "Downloading Loacation: Beats...", totalTask);
                    saveBeatsData();
                    break;
                case 6:
                    saveTypeData();
                    break;
                case 7:
                    saveBrandData();
                    break;
                case 8:
                    saveProductData();
                    break;
                case 9:
                    saveDealerData();
                    break;
                case 10:
                    sendMessageToActivity(mContext, "Downloading Retailers Categories...", totalTask);
                    saveShopCategoryData();
                    break;
                case 11:
                    sendMessageToActivity(mContext, "Downloading Retailers...", totalTask);
                    saveShopData();
                    break;
                case 12:
                    saveOrderReasonData();
                    break;
                case 13:
                    sendMessageToActivity(mContext, "Downloading Calls : Calls...", totalTask);
                    saveOrderData();
                    break;
                // Last step: its callback releases the semaphore instead of calling doNext, so
                // after the increment below runningTask is 15 and download progress reads 100.
                case 14:
                    saveProductiveOrder();
                    break;
            }
            runningTask++;
        }


        /**
         * Step 0 fetches the employee's target and current sales. On success it stores them as
         * "target-sell" through SharedP.setTarget; for example a target of 5000 and sales of 1200
         * are stored as "5000-1200". An error flag from the server only sends a plain
         * "Downloading.." message. A missing key is printed and skipped, and the callback advances
         * the chain in every case.
         */
        private void getTargetData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every download step sends only the employee ID as its parameter object to
            // VolleyHelper with the GET method.
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_target"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading..", totalTask);
                        } else {
                            String current_sell = response.getString("sell");
                            String overall_target = response.getString("target");
                            Log.d("FoundID", "Sell: " + current_sell + " Target: " + overall_target);

                            SharedP.setTarget(mContext, (overall_target) + "-" + (current_sell));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 1 stores each state from the "state" array by id and name. For each row,
         * updateState runs after addState whatever addState returned, with the same values. An
         * error flag or a malformed response reports "Failed", and the chain still moves on.
         */
        private void saveStateData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_state"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Location : States -> Failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray stateArray = response.getJSONArray("state");
                            int stateCount = stateArray.length();

                            for (int stateIndex = 0; stateIndex < stateArray.length(); stateIndex++) {
                                JSONObject stateObject = stateArray.getJSONObject(stateIndex);
                                String stateId = stateObject.getString("state_id");
                                String stateName = stateObject.getString("state_name");

                                try {
                                    // The "? res : false" form keeps res unless this insert
                                    // returned false, so one failure makes it stay false. For
                                    // example, results true, false, true leave res false and give
                                    // "Completed With Error".
                                    res = dbhelper.addState(database, Integer.parseInt(stateId), stateName) ? res : false ;
                                    // A state_id that is not an integer throws
                                    // NumberFormatException before either call; the row is skipped
                                    // without clearing res.
                                    dbhelper.updateState(database, Integer.parseInt(stateId), stateName);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Location : States -> Completed", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Location : States -> Completed With Error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or a non-object entry ends the loop early, and the rows
                        // already written stay in the database.
                        sendMessageToActivity(mContext, "Downloading Location : States -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 10 stores shop categories with the same add-then-update pattern as the location
         * steps. The categories are read from the array under the key "state" in this response,
         * with "shop_category_id" and "shop_category" per entry.
         */
        private void saveShopCategoryData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_shop_category"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Retailers Categories -> Failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray categoryArray = response.getJSONArray("state");

                            for (int j = 0; j < categoryArray.length(); j++) {

                                JSONObject category = categoryArray.getJSONObject(j);
                                String category_id = category.getString("shop_category_id");
                                String category_name = category.getString("shop_category");

                                try {
                                    res = dbhelper.addShopCategory(database, Integer.parseInt(category_id), category_name) ? res : false ;
                                    dbhelper.updateShopCategory(database, Integer.parseInt(category_id), category_name);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Retailers Categories -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Retailers Categories -> Done with Error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        sendMessageToActivity(mContext, "Downloading Retailers Categories -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 12 requests the order reasons; its callback calls doNext whatever the response or
         * parse outcome, so the chain always moves on to step 13.
         */
        private void saveOrderReasonData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_reason"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (!response.getBoolean("error")) {
                            Boolean res = true;
                            JSONArray orderReasonObject = response.getJSONArray("Reason");

                            for (int r = 0; r < orderReasonObject.length(); r++) {
                                JSONObject reasons = orderReasonObject.getJSONObject(r);
                                String reason_id = reasons.getString("reason_id");
                                String reason_name = reasons.getString("reason");

                                res = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });

        }


        /**
         * Step 5 inserts each beat from the "bits" array with addBeats, keyed by its bit_code text
         * and linked to a numeric town_id. There is no update call here, and a constant 1 is
         * passed as the fourth argument.
         */
        private void saveBeatsData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_bits"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Loacation: Beats -> failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray beatsObject = response.getJSONArray("bits");

                            for (int i = 0; i < beatsObject.length(); i++) {
                                JSONObject beats = beatsObject.getJSONObject(i);
                                String bit_code = beats.getString("bit_code");
                                String town_id = beats.getString("town_id");
                                String bit_name = beats.getString("bit_name");

                                try {
                                    // Any row not inserted clears res, so "Done" means every
                                    // beat was saved.
                                    if (!dbhelper.addBeats(database, bit_code, bit_name, 1, Integer.parseInt(town_id))) {
                                        res = false;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    // Unlike the other location steps, a town_id that is not an
                                    // integer also counts as an error here, giving "Done with
                                    // error".
                                    res = false;
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Loacation: Beats -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Loacation: Beats -> Done with error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToActivity(mContext, "Downloading Loacation: Beats -> failed", totalTask);
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 11 inserts each retailer from the "shops" array with addShop. It passes null for
         * two positions and a constant 1 as the last argument, and has no update call. The shop's
         * beat goes in as the raw "bit" text.
         */
        private void saveShopData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_shop"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Retailers -> Failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray shopObjects = response.getJSONArray("shops");

                            for (int k = 0; k < shopObjects.length(); k++) {
                                JSONObject shopObject = shopObjects.getJSONObject(k);
                                String shop_code = shopObject.getString("shop_code");
                                String shop_name = shopObject.getString("shop_name");
                                String shop_address = shopObject.getString("shop_address");
                                String pincode = shopObject.getString("pincode");
                                String shop_mobile = shopObject.getString("shop_mobile");
                                String gst_number = shopObject.getString("gst_number");
                                String bit_id = shopObject.getString("bit");
                                String latitude = shopObject.getString("latitude");
                                String longitude = shopObject.getString("longitude");
                                String shop_type = shopObject.getString("shop_type");
                                String shop_category = shopObject.getString("shop_category");

                                try {
                                    // Latitude and longitude must parse as doubles; a shop whose
                                    // coordinates don't is skipped by the NumberFormatException
                                    // catch without clearing res.
                                    res = (dbhelper.addShop(database, shop_code, shop_name, shop_address, pincode, shop_mobile, gst_number, null, null, bit_id, Double.parseDouble(latitude), Double.parseDouble(longitude), shop_type, shop_category, 1)) ? res : false;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Retailers -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Retailers -> Done with Error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        sendMessageToActivity(mContext, "Downloading Retailers -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }

        /**
         * Step 9 requests the dealer list for the employee; its callback calls doNext whatever the
         * response, so the chain continues to step 10.
         */
        private void saveDealerData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_dealer"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (!response.getBoolean("error")) {
                            Boolean res = true;
                            JSONArray dealerArray = response.getJSONArray("dealer");

                            Log.d("devlog NewSyncService---",new Gson().toJson(dealerArray));

                            for (int d = 0; d < dealerArray.length(); d++) {


                                JSONObject dealer = dealerArray.getJSONObject(d);
                                String dealer_code = dealer.getString("dealer_code");
                                String dealer_name = dealer.getString("dealer_name");
                                String dealer_parent_id = dealer.getString("dealer_parent_id");
                                String dealer_type = dealer.getString("dealer_type");

                                res = false;

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 2 stores each headquarter from the "headquarter" array with its parent state_id. It
         * uses the same addHQData-then-updateHQData pattern and res tracking as the states step.
         * Both hq_id and state_id must parse as integers, or the row is skipped.
         */
        private void saveHQData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_headquarter"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Loacation: HQ -> Failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray hqArray = response.getJSONArray("headquarter");

                            for (int j = 0; j < hqArray.length(); j++) {

                                JSONObject hq = hqArray.getJSONObject(j);
                                String hq_id = hq.getString("hq_id");
                                String hq_name = hq.getString("hq_name");
                                String state_id = hq.getString("state_id");

                                try {
                                    res = dbhelper.addHQData(database, Integer.parseInt(hq_id), hq_name, Integer.parseInt(state_id)) ? res : false;
                                    dbhelper.updateHQData(database, Integer.parseInt(hq_id), hq_name, Integer.parseInt(state_id));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Loacation: HQ -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Loacation: HQ -> Done with Error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        sendMessageToActivity(mContext, "Downloading Loacation: HQ -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 3 stores each district from the "district" array with its parent hq_id, using the
         * same add-then-update pattern. The steps run state, HQ, district, town, beat, so each
         * level is written after the level whose ID it carries.
         */
        private void saveDistrictData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_district"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Loacation: Districts -> Failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray districtArray = response.getJSONArray("district");

                            for (int i = 0; i < districtArray.length(); i++) {
                                JSONObject districts = districtArray.getJSONObject(i);
                                String district_id = districts.getString("district_id");
                                String district_name = districts.getString("district_name");
                                String hq_id = districts.getString("hq_id");


                                try {
                                    res = dbhelper.addDistrict(database, Integer.parseInt(district_id), district_name, Integer.parseInt(hq_id)) ? res : false;
                                    dbhelper.updateDistrict(database, Integer.parseInt(district_id), district_name, Integer.parseInt(hq_id));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Loacation: Districts -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Loacation: Districts -> Done with error", totalTask);
                            }
                        }

                    } catch (JSONException e) {
                        sendMessageToActivity(mContext, "Downloading Loacation: Districts -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });

        }


        /**
         * Step 4 stores each town from the "town" array with its parent district_id, using the
         * same add-then-update pattern and "Done with Error" reporting. A non-integer ID skips
         * only that town.
         */
        private void saveTownData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_town"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Loacation: Towns -> Failed", totalTask);
                        } else {
                            Boolean res = true;
                            JSONArray townArray = response.getJSONArray("town");

                            for (int i = 0; i < townArray.length(); i++) {
                                JSONObject towns = townArray.getJSONObject(i);
                                String town_id = towns.getString("town_id");
                                String town_name = towns.getString("town_name");
                                String district_id = towns.getString("district_id");

                                try {
                                    res = dbhelper.addTown(database, Integer.parseInt(town_id), town_name, Integer.parseInt(district_id)) ? res : false;
                                    dbhelper.updateTown(database, Integer.parseInt(town_id), town_name, Integer.parseInt(district_id));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Loacation: Towns -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Loacation: Towns -> Done with Error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        sendMessageToActivity(mContext, "Downloading Loacation: Towns -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });

        }


        /**
         * Step 8 requests the product list for the employee; its callback calls doNext after the
         * response is read, whatever it contains.
         */
        private void saveProductData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_product"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (!response.getBoolean("error")) {
                            Boolean res = true;
                            JSONArray productArray = response.getJSONArray("Product");

                            for (int p = 0; p < productArray.length(); p++) {

                                JSONObject products = productArray.getJSONObject(p);
                                String inventory_id = products.getString("product_id");
                                String product_name = products.getString("product_name");
                                String product_image = products.getString("product_image");
                                String mrp = products.getString("product_mrp");
                                String ptr = products.getString("product_ptr");
                                String purchase_deal = products.getString("product_pts");
                                String brand_id = products.getString("brand_id");


                                res = false;

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }

        /**
         * Step 6 requests the product types; its callback advances to step 7 whatever the response
         * holds or whether parsing throws.
         */
        private void saveTypeData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_product_type"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (!response.getBoolean("error")) {
                            Boolean res = true;
                            JSONArray typeArray = response.getJSONArray("Product_type");
                            for (int t = 0; t < typeArray.length(); t++) {
                                JSONObject typeObject = typeArray.getJSONObject(t);
                                String type_id = typeObject.getString("product_type_id");
                                String type_name = typeObject.getString("product_type");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }


        /**
         * Step 7 requests the product brands; its callback advances to step 8 whatever the
         * response holds or whether parsing throws.
         */
        private void saveBrandData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_product_brand"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (!response.getBoolean("error")) {
                            Boolean res = true;
                            JSONArray brandArray = response.getJSONArray("brand");
                            for (int t = 0; t < brandArray.length(); t++) {
                                JSONObject brandObject = brandArray.getJSONObject(t);
                                String brand_id = brandObject.getString("brand_id");
                                String brand_name = brandObject.getString("brand_name");
                                String type_id = brandObject.getString("product_type_id");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }

        /**
         * Step 13 inserts each call from the "order" array with addOrder. Longitude goes before
         * latitude, accuracy is parsed as a float, and the status argument is the constant text
         * "1". Coordinates or accuracy that do not parse skip that call without clearing res.
         */
        private void saveOrderData() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_order"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (response.getBoolean("error")) {
                            sendMessageToActivity(mContext, "Downloading Calls : Calls -> Failed", totalTask);
                        } else {
                            Boolean res = true;

                            JSONArray orderArray = response.getJSONArray("order");

                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject orders = orderArray.getJSONObject(i);
                                String call_code = orders.getString("call_code");
                                String call_shop_id = orders.getString("shop_id");
                                String call_latitude = orders.getString("latitude");
                                String call_longitude = orders.getString("longitude");
                                String call_accuracy = orders.getString("accuracy");
                                String call_reason = orders.getString("reason");
                                String productive = orders.getString("product_order_type");
                                String callTime = orders.getString("call_time");

                                try {
                                    // A JSON null read through org.json getString comes back as
                                    // the text "null", so calls without a code are skipped and do
                                    // not count as errors.
                                    if (!(call_code.equals("null") || call_code.equals(null))) {
                                        res = (dbhelper.addOrder(database, call_code, call_shop_id, Double.parseDouble(call_longitude), Double.parseDouble(call_latitude), Float.parseFloat(call_accuracy), "1", productive, call_reason, callTime)) ? res : false;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (res) {
                                sendMessageToActivity(mContext, "Downloading Calls : Calls -> Done", totalTask);
                            } else {
                                sendMessageToActivity(mContext, "Downloading Calls : Calls -> Done with error", totalTask);
                            }
                        }
                    } catch (JSONException e) {
                        sendMessageToActivity(mContext, "Downloading Calls : Calls -> Failed", totalTask);
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
        }

        /**
         * Step 14 requests the order detail lines. Whatever the response or parse outcome, its
         * callback ends the chain by releasing the semaphore rather than calling doNext.
         */
        private void saveProductiveOrder() {
            JSONObject uploadJSON = new JSONObject();
            try {
                uploadJSON.put("Empid", SharedP.getEmployeeId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHelper.request(mContext, Request.Method.GET, SharedP.getReqUrl("get_order_details"), uploadJSON, new VolleyHelper.CallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        if (!response.getBoolean("error")) {
                            Boolean res = true;

                            JSONArray orderArray = response.getJSONArray("order");

                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject orderObject = orderArray.getJSONObject(i);
                                String callCode = orderObject.getString("call_code");
                                String orderCode = orderObject.getString("order_code");
                                String productCode = orderObject.getString("product_id");
                                String productQuantitySchemed = orderObject.getString("quantity");
                                String productMRP = orderObject.getString("mrp");
                                String totalValue = orderObject.getString("total_ptr_with_taxes");
                                String purchaseDeal = orderObject.getString("pts");

                                res = false;

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Last download step: let doInBackground finish
                    semaphore.release();
                }
            });
        }

        /**
         * Posts one record and marks local rows as synced from the server's reply. The reply's
         * "action" field picks which table is updated, and progress goes out with index i. Returns
         * the parsed reply, or null for a non-200 status, an unparsable body or any connection or
         * write failure; in those cases no local row is marked. Runs on the task's worker thread
         * and blocks until the exchange ends.
         */
        JSONObject uploadToServer(JSONObject postdata, Integer i, String url) {

            try {
                URL urlToRequest = new URL(url);

                JSONObject data = new JSONObject();
                // The whole record goes as one JSON string under the form field "data". For
                // example {"action":"save_shop"} is sent as
                // data=%7B%22action%22%3A%22save_shop%22%7D.
                data.put("data", postdata.toString());

                Log.d("params", url + " / " + postdata.toString());

                // The connection is wrapped by FirebasePerfUrlConnection.instrument for Firebase
                // Performance tracing and cast back to HttpURLConnection.
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlToRequest.openConnection());

                // Connect and read each time out after 15000 ms, and a timeout lands in the outer
                // catch as "Err: Unknown Error".
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                }

                writer.write(getPostDataString(data));

                writer.flush();
                writer.close();

                os.close();

                // Reading the response code completes the request after the body has been written
                // and flushed above.
                int httpResult = urlConnection.getResponseCode();
                String string;
                if (httpResult == HttpURLConnection.HTTP_OK) {
                    // Only the first line of the body is kept, so the reply must be JSON on a
                    // single line; otherwise parsing below fails and the record is reported as
                    // "Err: Unknown Error".
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    string = sb.toString();
                } else {
                    string = "false : " + httpResult;
                    Log.d("params", "Response: " + string);

                    // A non-200 reply reports "No Response from Server" for this record, and the
                    // record is sent again on the next sync because nothing was marked.
                    sendMessageToActivity(mContext, "No Response from Server", i);
                    return null;
                }

                try {
                    // A body that is not a JSON object goes to the catch below, which reports
                    // "Err: Unknown Error" and returns null.
                    JSONObject responseData = new JSONObject(string);
                    try {
                        String retrivedId;
                        String action;
                        action = postdata.getString("action");
                        // For "save_order" each ID in success_call_id sets order_status to "1" on
                        // the matching orders row. The "(i/totalTask)" text uses the zero-based
                        // index, so the first of four records reads "(0/4) Order Saved".
                        if ("save_order".equals(action)) {
                            JSONArray orderObject = responseData.getJSONArray("success_call_id");
                            for (int j = 0; j < orderObject.length(); j++) {
                                retrivedId = orderObject.get(j).toString();
                                try {
                                    // Each returned ID opens and closes its own writable database
                                    // from a new DBHelper, separate from the shared database
                                    // field.
                                    SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
                                    ContentValues value = new ContentValues();
                                    value.put("order_status", "1");
                                    db.update("orders", value, "order_id = ?", new String[]{retrivedId});
                                    db.close();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            sendMessageToActivity(mContext, "(" + i + "/" + totalTask + ") Order Saved", i);
                        } else if ("save_shop".equals(postdata.getString("action"))) {
                            JSONArray shopObject = responseData.getJSONArray("shop_code");
                            for (int j = 0; j < shopObject.length(); j++) {
                                retrivedId = shopObject.get(j).toString();
                                try {
                                    SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
                                    ContentValues value = new ContentValues();
                                    value.put("shop_sync_status", "1");
                                    db.update("shop", value, "shop_id = ?", new String[]{retrivedId});
                                    db.close();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            sendMessageToActivity(mContext, "(" + i + "/" + totalTask + ") Shop Saved", i);
                        } else if ("save_beats".equals(postdata.getString("action"))) {
                            JSONArray beatsObject = responseData.getJSONArray("bit_code");
                            for (int j = 0; j < beatsObject.length(); j++) {
                                retrivedId = beatsObject.get(j).toString();
                                try {
                                    SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
                                    ContentValues value = new ContentValues();
                                    value.put("bit_up_status", "1");
                                    db.update("bits", value, "bit_up_id = ?", new String[]{retrivedId});
                                    db.close();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            sendMessageToActivity(mContext, "(" + i + "/" + totalTask + ") Beats Saved", i);
                        } else {
                            // Any other action, or a record with no action, only reports progress;
                            // a location the server answered for is marked sent, so that
                            // onPostExecute deletes it.
                            if ("save_location".equals(action)) {
                                SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
                                ContentValues value = new ContentValues();
                                value.put("loc_status", "1");
                                // Locations are matched by their timestamp text, so the record's
                                // "time" value must equal the stored loc_timestamp exactly.
                                db.update("location", value, "loc_timestamp = ?", new String[]{postdata.getString("time")});
                                db.close();
                            }
                            sendMessageToActivity(mContext, "(" + i + "/" + totalTask + ") Location Saved", i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("params", "Response: " + string);
                    return responseData;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("params", "Response: " + string);
                    string = "Exception: " + e.getMessage();
                    Log.d("params", "Response: " + string);

                    sendMessageToActivity(mContext, "Err: Unknown Error", i);
                }

                return null;
            } catch (Exception e) {
                String string = "Exception: " + e.getMessage();
                Log.d("params", "Response: " + string);

                sendMessageToActivity(mContext, "Err: Unknown Error", i);
            }
            return null;
        }


        /**
         * Runs after doInBackground returns, which happens only once the last download step has
         * released the semaphore. An exception at any step in this block is only printed, and the
         * steps after it, including stopSelf, are skipped.
         */
        @Override
        protected void onPostExecute(String s) {

            try {

                super.onPostExecute(s);

                // Clears the locations this sync uploaded; one whose upload failed stays for the
                // next sync.
                database.execSQL("DELETE FROM location WHERE loc_status = ?", new Object[]{"1"});

                // The final message passes totalTask as the index, so it is shown as status text
                // with download progress at 100, since runningTask is 15 by now.
                Toast.makeText(mContext, "Sync Completed", Toast.LENGTH_SHORT).show();

                // Switches the shared builder to a dismissible state with no progress bar and
                // completion text before posting it under notificationID.
                if (notificationManager != null) {
                    notificationBuilder
                            .setContentTitle("Sync Completed")
                            .setContentText("All data saved to server.")
                            .setOngoing(false)
                            .setProgress(0, 0, false);
                }
                notificationManager.notify(notificationID, notificationBuilder.build());
                sendMessageToActivity(mContext, "Sync Completed", totalTask);
                // stopForeground(false) drops foreground state without removing the notification,
                // and stopSelf then ends the service.
                stopForeground(false);
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }




    /**
     * Broadcasts a local "ProgressUpdate" intent with the extras json (the raw message),
     * down_progress, up_progress and progressInfo, then mirrors the same state into the
     * notification. Upload callers pass the record's zero-based index as i, and status callers
     * pass totalTask itself.
     */
    private void sendMessageToActivity(Context context, String newMsg, Integer i) {
        Integer t;
        // The divisor falls back to 1 when there is nothing to upload, so the division below never
        // divides by zero. With totalTask 0 and i 0, up_progress is (1 * 100) / 1 = 100.
        if(!totalTask.equals(0)){
            t = totalTask;
        } else {
            t = 1;
        }
        Intent intent = new Intent("ProgressUpdate");
        intent.putExtra("json", newMsg);
        // Download percentage based on the step counter, which reaches 15 once all fifteen steps
        // are done. For example, runningTask 6 gives (6 * 100) / 15 = 40.
        intent.putExtra("down_progress", (runningTask * 100) / 15);
        // Uses the zero-based index plus one: with totalTask 4 and i 1 this is (2 * 100) / 4 = 50,
        // and progressInfo reads "Uploading (2/4)".
        intent.putExtra("up_progress", ((i+1) * 100) / t);
        // When i is totalTask the message is a status or download message, so the raw text is
        // shown instead of an upload count.
        if(i == totalTask){
            intent.putExtra("progressInfo", newMsg);
        } else{
            intent.putExtra("progressInfo", "Uploading (" + (i+1) + "/" + t + ")");
        }
        // Only receivers registered in this app process for the "ProgressUpdate" action get the
        // intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // onStartCommand launches the task before creating the builder, so early messages from the
        // worker can run before notificationBuilder exists. The catch stops such a failure from
        // reaching the caller after the broadcast has already gone out.
        try {
            if (i == totalTask) {
                // Status messages set the title to "Downloading Data" and the bar to the step
                // percentage; upload messages set "Uploading Data" with the upload percentage and
                // count.
                notificationBuilder.setContentTitle("Downloading Data")
                        .setProgress(100, (runningTask * 100) / 15, false).setContentText(newMsg);
            } else {
                notificationBuilder.setContentTitle("Uploading Data")
                        .setProgress(100, ((i+1) * 100) / t, false).setContentText("Uploading (" + (i+1) + "/" + t + ")");
            }
            notification = notificationBuilder.build();
            notificationManager.notify(notificationID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
