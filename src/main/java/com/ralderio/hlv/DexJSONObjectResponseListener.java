/*
 * Volley success listener for JSON object responses; it only logs the whole received object with
 * Log.d and does nothing else with it.
 */
package com.ralderio.hlv;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

public class DexJSONObjectResponseListener implements Response.Listener<JSONObject>{
    private static String TAG = DexJSONObjectResponseListener.class.getSimpleName();

    public DexJSONObjectResponseListener(){

    }

    @Override
    public void onResponse(JSONObject response){
        Log.d(TAG, "Successfully received response...." + response.toString());
    }
}
