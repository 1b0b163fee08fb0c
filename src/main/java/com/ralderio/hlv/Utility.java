/*
 * Provides helpers with no state except one static progress dialog. showpDialog replaces that
 * dialog and hidepDialog clears it, so only one such dialog is tracked at a time. All preference
 * helpers go through one private SharedPreferences file in MODE_PRIVATE and save with apply.
 */
package com.ralderio.hlv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Static helpers shared by every screen: toasts, the preferences file, input checks and the one
 * progress dialog.
 */
public class Utility {
    /**
     * Static, so it keeps the context it was built with until hidepDialog clears it.
     */
    private static ProgressDialog pDialog;

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Centres the toast with zero x and y offsets.
     */
    public static void showToastShortCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPref(String key, String value, Context context) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getSharedPref already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setSharedPref(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns the stored value as text, also for a key that was stored as an int, or null when the
     * key is not set.
     */
    public static String getSharedPref(String key, Context context) {
        // Reads through getAll, so the stored type does not matter; for example, an int 42 comes
        // back as "42".
        Object value = prefs(context).getAll().get(key);
        return value != null ? String.valueOf(value) : null;
    }

    public static void clearSharedPref(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isNotNull(String text) {
        // Whitespace-only text counts as empty: "  " gives false.
        return text != null && text.trim().length() > 0;
    }

    /**
     * Event ids are positive, and Event.getId gives 0 for an event without one.
     */
    public static boolean isNotNull(int id) {
        return id > 0;
    }

    public static boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validatePhone(String phone) {
        // Accepts an optional leading plus followed by 7 to 15 digits and nothing else, so
        // "+1234567" passes and "123-4567" fails.
        return phone != null && phone.matches("\\+?[0-9]{7,15}");
    }

    public static boolean validatePassword(String password) {
        // Only the length is checked: 4 or more characters pass.
        return password != null && password.length() >= 4;
    }

    public static void showpDialog(Context context, String message) {
        // Dismisses any dialog still showing before creating the new one.
        hidepDialog();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        // Not cancelable, so the dialog stays until hidepDialog runs.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public static void hidepDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second hide does nothing.
        pDialog = null;
    }
}
