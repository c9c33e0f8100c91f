/*
 * Sends JSON to the server and reports the outcome through one CallBack. request runs on a new
 * thread: it probes the server host on port 80, maps the priority code, wraps the JSON as a single
 * form field named data, and queues a CustomRequest on AppController's queue. A Volley error is
 * turned into an object with "error": true and a "msg" and passed to the same onSuccess, so
 * callers must check for the error key. request1 sends the same JSON through a Retrofit login call
 * instead.
 */
package com.fenlaro.sfmlite.appUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.interfaces.ApiClient;
import com.fenlaro.sfmlite.interfaces.ApiInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class VolleyHelper {
    public static String TAG=Logtag.Volley;

    public interface CallBack {
        void onSuccess(JSONObject result);
    }

    /**
     * Shared by all requests; request writes and reads it under the class lock.
     */
    public static Request.Priority mPriority;

    /**
     * Maps a priority code to a Volley priority: 0 is IMMEDIATE, 1 is HIGH, 2 is NORMAL and 3 is
     * LOW. Any other code, such as 7 or -1, lands on default, which falls through into case 2 and
     * gives NORMAL.
     */
    public static void setPriority(int pri) {
        switch (pri) {
            case 0:
                mPriority = Request.Priority.IMMEDIATE;
                break;
            case 1:
                mPriority = Request.Priority.HIGH;
                break;
            default:
            case 2:
                mPriority = Request.Priority.NORMAL;
                break;
            case 3:
                mPriority = Request.Priority.LOW;
                break;
        }
    }

    /**
     * callback.onSuccess receives both replies and errors. If anything before queueing throws, for
     * example because jsonObj is null, the exception is only printed and the callback is never
     * called.
     */
    public static void request(Context context, int priority, String url, JSONObject jsonObj, CallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Probes the host with a plain TCP connect and retries once on failure. The
                    // outcome is only printed, and the request below is sent either way, so the
                    // probe can only add delay, up to about 4 s when both attempts time out. An
                    // unresolvable host also fails here with an IOException.
                    SocketAddress sockaddr = new InetSocketAddress(SharedP.SOCKET_URL, 80);
                    // Create an unbound socket
                    Socket sock = new Socket();

                    // This method will block no more than timeoutMs.
                    // If the timeout occurs, SocketTimeoutException is thrown.

                    int timeoutMs = 2000;   // 2 seconds
                    sock.connect(sockaddr, timeoutMs);
                    sock.close();
                } catch(IOException e) {
                    try {
                        SocketAddress sockaddr = new InetSocketAddress(SharedP.SOCKET_URL, 80);
                        // Create an unbound socket
                        Socket sock = new Socket();

                        // This method will block no more than timeoutMs.
                        // If the timeout occurs, SocketTimeoutException is thrown.

                        int timeoutMs = 2000;   // 2 seconds
                        sock.connect(sockaddr, timeoutMs);
                        sock.close();

                    } catch(IOException el) {
                        el.printStackTrace();
                    }
                    e.printStackTrace();
                }

                try {
                    // mPriority is a shared static field, so it is set and read under one lock;
                    // a concurrent request on another thread cannot change it in between.
                    Request.Priority requestPriority;
                    synchronized (VolleyHelper.class) {
                        setPriority(priority);
                        requestPriority = mPriority;
                    }
                    Map<String, String> postdata = new HashMap<>();
                    // The whole JSON travels as the string value of one form field; for example,
                    // {"a":1} is posted as data={"a":1} before form encoding.
                    postdata.put("data", jsonObj.toString());
                    Gson gson = new Gson();
                    Log.d("postdata :", gson.toJson(postdata));

                    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d(Logtag.Volley, "ResponseClass: " + context.getClass().getName());
                            Log.d(Logtag.Volley, "ResponseURL: " + url);
                            Log.d(Logtag.Volley, "Response postdata: " +String.valueOf(postdata));
                            SharedP.LogLong(Logtag.Volley, "ResponsePostData: " + jsonObj.toString());
                            SharedP.LogLong(Logtag.Volley, "ResponseResult: " + response.toString());

                            callback.onSuccess(response);
                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JSONObject errorObj = new JSONObject();
                            try {
                                String errMsg;
                                // Builds the message from the HTTP status when a response arrived,
                                // for example "Network Error: 500", and otherwise from the error
                                // class, for example "Network Error: TimeoutError". An anonymous
                                // error class has an empty simple name and gives just "Network
                                // Error".
                                if (error.networkResponse != null)
                                    errMsg = "Network Error: " + String.valueOf(error.networkResponse.statusCode);
                                else {
                                    String errString = error.getClass().getSimpleName();
                                    if (!TextUtils.isEmpty(errString))
                                        errMsg = "Network Error: " + errString;
                                    else
                                        errMsg = "Network Error";
                                }
                                errorObj.put("error", true);
                                errorObj.put("msg", errMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(Logtag.Volley, "ResponseClass: " + context.getClass().getName());
                            Log.d(Logtag.Volley, "ResponseURL: " + url);

                            SharedP.LogLong(Logtag.Volley, "ResponsePostData: " + jsonObj.toString());
                            SharedP.LogLong(Logtag.Volley, "ResponseError: " + errorObj.toString());
                            callback.onSuccess(errorObj);
                        }
                    };

                    CustomRequest postReq = new CustomRequest(url, postdata, responseListener, errorListener, requestPriority);
                    // 15000 ms is the timeout for the first attempt; the number of retries and
                    // their backoff follow Volley's defaults.
                    postReq.setRetryPolicy(new DefaultRetryPolicy(15000, //time in miliseconds
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(postReq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the JSON through Retrofit's login call. Only successful responses and transport
     * failures reach the callback, a failure as an error object like request's. An HTTP error
     * shows a toast, except 401, which is only logged.
     */
    public static void request1(Context context, JSONObject jsonObj, CallBack callback) {
        Log.e("getContactResponse sent", jsonObj.toString());
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The login call receives the whole JSON as one string.
        Call<JsonObject> call = apiService.login(jsonObj.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                // isSuccessful means a 2xx status. Retrofit on Android runs these callbacks on the
                // main thread, which the toasts below require.
                if (response.isSuccessful()) {
                    Log.e("getContactResponse", response.body().toString());

                    try {
                        // Gson serializes the body back to text so it can be parsed into the
                        // org.json JSONObject that the callback expects. A parse failure is only
                        // printed, and the callback is not called.
                        JSONObject jsonResponse = new JSONObject(new Gson().toJson(response.body()));
                        callback.onSuccess(jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    switch (response.code()) {
                        case 404:
                            Toast.makeText(context, context.getString(R.string.msg_not_found), Toast.LENGTH_SHORT).show();
                            break;
                        case 500:
                            Toast.makeText(context, context.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                            break;
                        case 401:
                            Log.e("getContactResponse", "Allready send");
                            break;
                        default:
                            Toast.makeText(context, context.getString(R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Has the same shape as request's error object; for example, a timeout gives
                // "Network Error: SocketTimeoutException".
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("error", true);
                    errorObj.put("msg", "Network Error: " + t.getClass().getSimpleName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(errorObj);
            }
        });
    }
}
