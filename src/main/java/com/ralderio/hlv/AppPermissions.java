/*
 * Checks and requests runtime permissions for one activity, always one permission per request,
 * with the request code chosen by the caller.
 */
package com.ralderio.hlv;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions of one activity. The answer to a request reaches that activity's
 * onRequestPermissionsResult.
 */
public class AppPermissions {
    private final Activity mActivity;

    public AppPermissions(Activity activity) {
        this.mActivity = activity;
    }

    public boolean hasPermission(String permission) {
        // The check goes through ContextCompat, so it returns granted on platforms that grant
        // everything at install time.
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
    }
}
