/*
 * Volley success listener for JSON array responses; it only logs the whole received array with
 * Log.d and does nothing else with it.
 */
package com.ralderio.hlv;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;

public class DexJSONArrayResponseListener implements Response.Listener<JSONArray>{
    public static String TAG = DexJSONArrayResponseListener.class.getSimpleName();

    public DexJSONArrayResponseListener(){

    }

    @Override
    public void onResponse(JSONArray response){
        Log.d(TAG, "Successfully received response...." + response.toString());
    }
}
