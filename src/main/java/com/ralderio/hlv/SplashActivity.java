/*
 * Routes on the stored USER_STATUS value, where only the exact text "active" counts as signed in.
 * The splash then finishes, so Back does not return to it.
 */
package com.ralderio.hlv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: a signed-in user goes to the event list, anyone else to the sign-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = "active".equals(Utility.getSharedPref(AppConstant.USER_STATUS, this));
        startActivity(new Intent(this, signedIn ? EventActivity.class : LoginActivity.class));
        finish();
    }
}
