/*
 * Turns a failed Volley request into user feedback. It logs the error message and shows a long
 * toast chosen by the failure type and HTTP status, then hides the progress dialog that
 * Utility.showpDialog opened. For a 401 it also rewrites shared preferences so that userStatus
 * ends as duplicate. EventActivity passes it to RestUtil as the error listener for event-detail
 * requests.
 */
package com.ralderio.hlv;

import android.content.Context;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class AltErrorResponseListener implements Response.ErrorListener{
    public final static String TAG = AltErrorResponseListener.class.getSimpleName();
    public Context mContext;

    public AltErrorResponseListener(Context context){
        this.mContext = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d(TAG, "Error: " + error.getMessage());
        Log.d(TAG, "Error: " + error.getMessage());
        // The two checks are independent, so an error that matches both shows two toasts. An error
        // with neither the NoConnectionError type nor a networkResponse shows none.
        if (error instanceof NoConnectionError) {
            Utility.showToastLong(mContext, "No network available");
        }
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 400) {
                Utility.showToastLong(mContext, "Not a valid request");
            } else if (error.networkResponse.statusCode == 401) {
                Utility.showToastLong(mContext, "Authorization failure... please login");
                // userStatus is written before and after clearSharedPref, so afterwards the stored
                // value is duplicate whatever the clear removes.
                Utility.setSharedPref("userStatus", "duplicate", mContext);
                Utility.clearSharedPref(mContext);
                Utility.setSharedPref("userStatus", "duplicate", mContext);
            } else if (error.networkResponse.statusCode == 403) {
                Utility.showToastLong(mContext, "Access denied");
            } else if (error.networkResponse.statusCode == 404) {
                Utility.showToastLong(mContext, "The requested resource could not be found");
            } else if (error.networkResponse.statusCode == 500) {
                Utility.showToastLong(mContext, "Server returned an error... please try after some time or contact administrator");
            } else if (error.networkResponse.statusCode == 503) {
                Utility.showToastLong(mContext, "Server currently unavailable... please try after some time or contact administrator");
            } else {
                Utility.showToastLong(mContext, "An error has occured...please try after some time or contact administrator");
            }
        }
        Utility.hidepDialog();
    }
}
