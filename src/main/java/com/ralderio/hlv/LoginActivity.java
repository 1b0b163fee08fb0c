/*
 * Signs a user in: the email and password are checked locally, then posted with device details to
 * the account/login endpoint through RestUtil. LoginResponseListener parses the reply. When the
 * reply carries an id, the profile fields are copied into shared preferences and openHomeTabs
 * replaces this screen with EventActivity; otherwise a server message or a retry toast is shown.
 * The progress dialog that login opens is hidden by the listener after every reply it handles,
 * including one it fails to parse.
 */
package com.ralderio.hlv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Built in onCreate and reused for every login attempt; each attempt installs its own
     * listeners on it before the call.
     */
    RestUtil restUtil;
    private AppCompatEditText loginEmail, loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restUtil = new RestUtil(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginEmail = findViewById(R.id.log_input_email);
        loginPassword = findViewById(R.id.log_input_password);
        AppCompatButton btn_homescreen = findViewById(R.id.home_screen);
        AppCompatTextView forgotPwd = findViewById(R.id.forgotPwd);

        // Opens the password retrieval page in whatever app handles ACTION_VIEW for that URL;
        // nothing on this screen changes.
        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.leadportal.example/index.php/app/account/retrievepassword"));
                startActivity(launchBrowser);
            }
        });

        btn_homescreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Validation stops at the first failure: the email is checked before the password. Only when
     * both pass is the dialog shown and the request sent, so one tap shows at most one toast.
     */
    public void login()
    {

        if (!Utility.validate(loginEmail.getText().toString())) {
            Utility.showToastLong(this, "Email is not valid");
        } else if (!Utility.validatePassword(loginPassword.getText().toString())) {
            Utility.showToastLong(this, "Password needs to be least 4 characters");
        } else {
            Utility.showpDialog(this, "Please wait...");
            LoginResponseListener loginResponseListener = new LoginResponseListener();
            AltErrorResponseListener altErrorResponseListener = new AltErrorResponseListener(this);
            // The Wi-Fi connection info is read only to add its MAC address to the device
            // description below.
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();

            // Both listeners are installed on restUtil before makeRESTCallForObject is called.
            restUtil.setErrorListener(altErrorResponseListener);
            restUtil.setResponseListener(loginResponseListener);
            JSONObject jsonreq = new JSONObject();
            // If a put throws, the trace is printed and the request is still sent with whatever
            // fields were added before the failure.
            try {
                jsonreq.put("username", loginEmail.getText().toString());
                jsonreq.put("password", loginPassword.getText().toString());
                jsonreq.put("mobmodel", Build.MANUFACTURER + " - " + Build.MODEL);
                jsonreq.put("osversion", "API " + Build.VERSION.SDK_INT + " - VERSION " + Build.VERSION.RELEASE);
                // The imei field holds the Settings.Secure ANDROID_ID and the Wi-Fi MAC address
                // joined into one string.
                jsonreq.put("imei", "Device ID " + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + " - MAC " + wInfo.getMacAddress());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            restUtil.makeRESTCallForObject("Login", Request.Method.POST, "account/login", jsonreq, this);
        }
    }

    /**
     * finish() removes the login screen from the back stack, so pressing Back in EventActivity
     * does not return here.
     */
    public void openHomeTabs() {
        Intent mainscreen = new Intent(this, EventActivity.class);
        startActivity(mainscreen);
        this.finish();
    }

    /**
     * Receives the reply as a plain Object and parses its toString() text as JSON, so any reply
     * whose text is a JSON object is accepted.
     */
    class LoginResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            JSONObject jsonrespObj;
            try {
                jsonrespObj = new JSONObject(response.toString());
                // A reply with an id counts as success. A reply with only a message shows that
                // message, and anything else shows a generic retry toast.
                if (jsonrespObj.has("id")) {
                    // Each field is stored as its string value, or as an empty string when it is
                    // missing or null; e.g. {"id":12,"city":null} stores userId "12" and userCity
                    // "".
                    Utility.setSharedPref("userId", !jsonrespObj.isNull("id") ? jsonrespObj.getString("id") : "",LoginActivity.this);
                    // userStatus records only whether status is present and non-null: any such
                    // value is stored as "active", whatever it says.
                    Utility.setSharedPref("userStatus", !jsonrespObj.isNull("status") ? "active" : "" ,LoginActivity.this);
                    Utility.setSharedPref("userEmail", !jsonrespObj.isNull("email") ? jsonrespObj.getString("email") : "",LoginActivity.this);
                    Utility.setSharedPref("userFirstName", !jsonrespObj.isNull("firstName") && !jsonrespObj.getString("firstName").contains(jsonrespObj.getString("email"))  ? jsonrespObj.getString("firstName") : "",LoginActivity.this);
                    Utility.setSharedPref("userLastName", !jsonrespObj.isNull("lastName") ? jsonrespObj.getString("lastName") : "",LoginActivity.this);
                    Utility.setSharedPref("userDesignation", !jsonrespObj.isNull("designation") ? jsonrespObj.getString("designation") : "",LoginActivity.this);
                    Utility.setSharedPref("userType", !jsonrespObj.isNull("userType") ? jsonrespObj.getString("userType") : "",LoginActivity.this);
                    Utility.setSharedPref("userPassword", !jsonrespObj.isNull("password_hash") ? jsonrespObj.getString("password_hash") : "",LoginActivity.this);
                    Utility.setSharedPref("userPhone", !jsonrespObj.isNull("phone") ? jsonrespObj.getString("phone") : "",LoginActivity.this);
                    Utility.setSharedPref("userAddress1", !jsonrespObj.isNull("address1") ? jsonrespObj.getString("address1") : "",LoginActivity.this);
                    Utility.setSharedPref("userAddress2", !jsonrespObj.isNull("address2") ? jsonrespObj.getString("address2") : "",LoginActivity.this);
                    Utility.setSharedPref("userCity", !jsonrespObj.isNull("city") ? jsonrespObj.getString("city") : "",LoginActivity.this);
                    Utility.setSharedPref("userState", !jsonrespObj.isNull("state") ? jsonrespObj.getString("state") : "",LoginActivity.this);
                    Utility.setSharedPref("userZip", !jsonrespObj.isNull("zip") ? jsonrespObj.getString("zip") : "",LoginActivity.this);
                    Utility.setSharedPref("userCountry", !jsonrespObj.isNull("country") ? jsonrespObj.getString("country") : "",LoginActivity.this);
                    Utility.setSharedPref("userOrgId", !jsonrespObj.isNull("organizationId") ? jsonrespObj.getString("organizationId") : "",LoginActivity.this);
                    Utility.setSharedPref("userToken", !jsonrespObj.isNull("token") ? jsonrespObj.getString("token") : "",LoginActivity.this);
                    // companyName is stored empty when it contains the literal text My
                    // Organization name.
                    Utility.setSharedPref("userOrgName", !jsonrespObj.isNull("companyName") && !jsonrespObj.getString("companyName").contains("My Organization name") ? jsonrespObj.getString("companyName") : "",LoginActivity.this);
                    Utility.setSharedPref("organizationType", !jsonrespObj.isNull("organizationType") ? jsonrespObj.getString("organizationType") : "",LoginActivity.this);
                    // Both credit counts default to "0" rather than an empty string when they are
                    // missing or null.
                    Utility.setSharedPref("userOrgCredits", !jsonrespObj.isNull("originalCredit") ? jsonrespObj.getString("originalCredit") : "0",LoginActivity.this);
                    Utility.setSharedPref("userRemCredits", !jsonrespObj.isNull("remainingCredit") ? jsonrespObj.getString("remainingCredit") : "0",LoginActivity.this);
                    // curEventId is reset to 1 on every successful login and is passed as an int,
                    // unlike the string values above.
                    Utility.setSharedPref("curEventId", 1,LoginActivity.this);

                    openHomeTabs();
                } else if (jsonrespObj.has("message")) {
                    Utility.showToastLong(LoginActivity.this, !jsonrespObj.isNull("message") ? jsonrespObj.getString("message") : "");
                } else {
                    Utility.showToastLong(LoginActivity.this, "Please try again");
                }
            } catch (Exception e) {
                // Any failure here is only printed, for example a reply that is not JSON or a
                // missing email read on the firstName line. The toast and openHomeTabs are then
                // skipped.
                e.printStackTrace();
            }

            // Runs after the try in every case, so the dialog is hidden even when parsing fails.
            // On success it runs after openHomeTabs has already started EventActivity.
            Utility.hidepDialog();

            }
        }
    }
