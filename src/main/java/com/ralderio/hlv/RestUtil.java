/*
 * Builds Volley JSON requests, tags them and queues them on one lazily created RequestQueue. A
 * caller may install its own response and error listeners first; otherwise each call falls back to
 * default listener classes. Each request resolves the base address when it is built and reads its
 * headers from the preferences when Volley asks for them.
 */
package com.ralderio.hlv;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's JSON requests with Volley. Each relative url is joined to one base address, the
 * system property "hlv.baseUrl", and the signed-in user's token goes in the "token" header.
 */
public class RestUtil {
    /**
     * Default base when the hlv.baseUrl property is not set. Relative urls are appended with no
     * separator, so "visitor/addVisitor" relies on the trailing slash here.
     */
    public static final String BASE_URL = "http://app.leadportal.example/index.php/api/";
    private RequestQueue requestQueue;
    private final Context mContext;
    /**
     * Listeners set here stay in effect for every later call on this instance until they are
     * replaced.
     */
    private Response.Listener responseListener;
    private Response.ErrorListener errorListener;

    /**
     * Only keeps the context: QReader builds its RestUtil before the activity is created.
     */
    public RestUtil(Context context) {
        this.mContext = context;
    }

    public void setResponseListener(Response.Listener responseListener) {
        this.responseListener = responseListener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void makeRESTCallForObject(String tag, int method, String url, JSONObject body, Context context) {
        // The listener is a raw Listener, so it receives the parsed response as an Object.
        Response.Listener listener = responseListener != null ? responseListener : new DexJSONObjectResponseListener();
        send(tag, new JsonObjectRequest(method, baseUrl() + url, body, listener, errorListener(context)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Evaluated when Volley sends the request, not when the request is built.
                return headers(context);
            }
        });
    }

    public void makeRESTCallForList(String tag, int method, String url, JSONObject body, Context context) {
        // Same as the object call, but it parses the reply as a JSON array and falls back to a
        // different default listener.
        Response.Listener listener = responseListener != null ? responseListener : new DexJSONArrayResponseListener();
        send(tag, new JsonArrayRequest(method, baseUrl() + url, body, listener, errorListener(context)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(context);
            }
        });
    }

    private static String baseUrl() {
        // Read on every call, so setting the property later redirects the requests that follow.
        // The tests rely on this to point the app at their own server.
        return System.getProperty("hlv.baseUrl", BASE_URL);
    }

    private Response.ErrorListener errorListener(Context context) {
        // The fallback gets the context passed to this call, not the one this object was built
        // with.
        return errorListener != null ? errorListener : new AltErrorResponseListener(context);
    }

    private static Map<String, String> headers(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = Utility.getSharedPref(AppConstant.USER_TOKEN, context);
        // Without a stored token, no token header is sent at all rather than an empty one.
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }

    private void send(String tag, Request<?> request) {
        // Created on the first send, so construction needs only the context. Using the application
        // context keeps the queue from holding an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        // The tag marks the request in the queue, which Volley's cancelAll can match.
        request.setTag(tag);
        requestQueue.add(request);
    }
}
