/*
 * Wraps a POST in a Volley request whose reply is parsed as one JSON object. Volley calls
 * parseNetworkResponse to turn the raw bytes into a JSONObject. deliverResponse then hands that
 * object to the listener given at construction. The error listener, passed to the base class,
 * receives failures, including a ParseError created here. The priority given at construction is
 * reported back to Volley's queue through getPriority.
 */
package com.fenlaro.sfmlite.appUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    Priority mPriority;

    public CustomRequest(String url, Map<String, String> params,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener, Priority priority) {
        // The method is fixed to POST, so Volley sends the map returned by getParams in the
        // request body rather than in the URL.
        super(Method.POST, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
        this.mPriority = priority;
    }

    @Override
    protected Map<String, String> getParams()
            throws com.android.volley.AuthFailureError {
        return params;
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, and parseCharset falls
            // back to Volley's default when the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            try {
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException je) {
                // The whole raw body is logged in pieces before the failure is returned, so a
                // reply that is not JSON can still be read in the log.
                SharedP.LogLong(Logtag.Volley, "ParseError: " + jsonString);
                return Response.error(new ParseError(je));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // A request built without a response listener only logs the response.
        if (listener != null) {
            listener.onResponse(response);
        } else {
            VolleyLog.wtf("No listener attached with %s class", this.getClass().getName());
        }

    }
}
