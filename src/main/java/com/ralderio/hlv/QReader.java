/*
 * Scans visitor QR codes with the camera, and when a code holds visitor JSON for the current
 * event, opens PrintActivity with that text. setQR runs once the camera permission is held, either
 * directly from onCreate or through onRequestPermissionsResult, and sets up the flash toggle, the
 * manual form button and the ID-lookup button. An ID typed into the dialog is fetched through
 * RestUtil, and the response's visitors value goes through the same checkValidJsonFormat check as
 * a scanned code. isScanned blocks repeat launches while a badge is open; onResume clears it and
 * restarts the camera that onPause stops.
 */
package com.ralderio.hlv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class QReader extends AppCompatActivity
        implements QRCodeReaderView.OnQRCodeReadListener {

    AppCompatImageView flash, form, key;
    private QRCodeReaderView qrCodeReaderView;
    /**
     * Sample visitor payload with the same keys that checkValidJsonFormat and PrintActivity read:
     * name, designation, company and eventId, plus the contact fields.
     */
    String testJson = "{" +
            "\"capturedUserId\":\"29\"," +
            "\"capturedUserEmailId\":\"info@sample.example\"," +
            "\"organizationId\":\"13\"," +
            "\"eventId\":\"2095\"," +
            "\"firstName\":" + "\"John\"," +
            "\"lastName\":" + "\"Doe\"," +
            "\"designation\":" + "\"App developer \"," +
            "\"company\":" + "\"Acme Corp\"," +
            "\"website\":" + "\"www.acme.example\"," +
            "\"email\":" + "\"john.doe@acme.example\"," +
            "\"mobile\":" + "\"5550100100\"," +
            "\"phone\":" + "\"5550100101\"," +
            "\"address1\":" + "\"1, Sample Street\"," +
            "\"address2\":" + "\"Sample Area\"," +
            "\"city\":" + "\"Sample City\"," +
            "\"state\":" + "\"Sample State\"," +
            "\"country\":" + "\"Sample Country\"," +
            "\"zip\":" + "\"000000\"," +
            "\"potential\":" + "\"Low\"," +
            "\"services\":" + "\"Sample Mobile App\"," +
            "\"categories\":" + "\"SME Company\"," +
            "\"sendGreet\":" + "\"0\"" +
            "}";
    /**
     * Tracks whether the torch is on. The flash button toggles it, and the form button turns it
     * off before leaving.
     */
    boolean flashStatus = false;
    AppCompatTextView eventName;
    RestUtil restUtil = new RestUtil(this);
    /**
     * Kept as a field so the response listener can dismiss it after a successful lookup.
     */
    MaterialDialog idDialog;
    AppCompatEditText idInput;
    public boolean isScanned = false;

    private final static int CAMERA_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qreader);
        // Local only: the permission result comes back through onRequestPermissionsResult, not
        // through this object.
        AppPermissions mRuntimePermission = new AppPermissions(this);
        flash = findViewById(R.id.flash);
        form = findViewById(R.id.form);
        key = findViewById(R.id.id);
        eventName = findViewById(R.id.eventName);
        eventName.setText(eventName());

        if (mRuntimePermission.hasPermission(Manifest.permission.CAMERA))
            setQR();
        else {
            mRuntimePermission.requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST_CODE);
        }

    }

    /**
     * Returns an empty string when no current event is stored, so an empty result makes
     * checkValidJsonFormat skip every scan.
     */
    public String eventName() {
        return Utility.isNotNull(Utility.getSharedPref("curEventName", this)) ? Utility.getSharedPref("curEventName", this) : "";
    }

    @Override
    public void onBackPressed() {
        closesetup();
    }

    /**
     * Requires the camera permission. Until this runs, qrCodeReaderView is null, so onResume and
     * onPause skip the camera calls.
     */
    public void setQR() {
        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        assert qrCodeReaderView != null;
        qrCodeReaderView.setOnQRCodeReadListener(QReader.this);

        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(500L);

        qrCodeReaderView.setVisibility(View.VISIBLE);

        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashStatus) {
                    qrCodeReaderView.setTorchEnabled(false);
                    flashStatus = false;
                    flash.setImageResource(R.drawable.ic_flash_off);
                } else {
                    qrCodeReaderView.setTorchEnabled(true);
                    flashStatus = true;
                    flash.setImageResource(R.drawable.ic_flash_on);
                }
            }
        });

        // startActivity returns at once, so the progress dialog only shows briefly while the setup
        // wizard launches.
        form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showpDialog(QReader.this, "Please wait ...");
                Intent visitorDetail = new Intent(QReader.this, SetupWizardActivity.class);
                if (flashStatus) {
                    qrCodeReaderView.setTorchEnabled(false);
                    flashStatus = false;
                    flash.setImageResource(R.drawable.ic_flash_off);
                }
                startActivity(visitorDetail);
                Utility.hidepDialog();

            }
        });

        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVisitorFromId();
            }
        });

        // The back camera is chosen before startCamera; later starts come from onResume.
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.startCamera();
    }


    public void getVisitorFromId() {
        // The positive button, labelled Cancel, closes the dialog, and the negative button,
        // labelled Ok, runs the lookup. autoDismiss(false) keeps the dialog open on Ok, so an
        // empty ID only shows a toast. A successful lookup closes the dialog from
        // GetVisitorDetailsListener.
        idDialog = new MaterialDialog.Builder(this)
                .title(R.string.id_vis_title)
                .customView(R.layout.dialog_id_input, false)
                .positiveText("Cancel")
                .negativeText("Ok")
                .positiveColorRes(R.color.color_white)
                .negativeColorRes(R.color.color_white)
                .btnSelector(R.drawable.md_btn_selector)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (Utility.isNotNull(idInput.getText().toString())) {
                            getVisitorDetails(idInput.getText().toString());
                        } else {
                            Utility.showToastShort(QReader.this, "ID cannot be empty");
                        }
                    }
                })
                .autoDismiss(false)
                .build();
        // Read after build so the Ok callback can get the typed ID from the custom layout.
        idInput = idDialog.getCustomView().findViewById(R.id.visid);
        idDialog.show();
    }

    /**
     * Sets the listeners on the shared restUtil before each call, so the newest call's listeners
     * handle the reply. The id goes both in the URL query and in a visitorId request body.
     */
    public void getVisitorDetails(String id) {
        Utility.showpDialog(this, "Checking...");
        GetVisitorDetailsListener getVisitorDetailsListener = new GetVisitorDetailsListener();
        AltErrorResponseListener altErrorResponseListener = new AltErrorResponseListener(this);
        restUtil.setErrorListener(altErrorResponseListener);
        restUtil.setResponseListener(getVisitorDetailsListener);
        JSONObject jsonreq = new JSONObject();
        try {
            jsonreq.put("visitorId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "visitor/visitorById?visitorId=" + id;
        // The progress dialog is hidden in the response listener.
        restUtil.makeRESTCallForObject("GetUsers", Request.Method.GET, url, jsonreq, this);
    }

    /**
     * "Yes" is the negative button and finishes this activity. "No" is the positive button and
     * only closes the dialog.
     */
    public void closesetup() {
        new MaterialDialog.Builder(this)
                .title("Exit Registration?")
                .negativeText("Yes")
                .positiveText("No")
                .positiveColorRes(R.color.color_white)
                .negativeColorRes(R.color.color_white)
                .btnSelector(R.drawable.md_btn_selector)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        QReader.this.finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();

    }

    /**
     * Returns an empty string when no event id is stored; checkValidJsonFormat then rejects every
     * payload.
     */
    public String eventId() {
        return Utility.isNotNull(Utility.getSharedPref("curEventId", this)) ? Utility.getSharedPref("curEventId", this) : "";
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Frames keep decoding until the badge screen covers the scanner; only the first opens it.
        if (isScanned) return;
        checkValidJsonFormat(text);
    }

    /**
     * Coming back from PrintActivity lands here, so clearing isScanned lets the next code open a
     * new badge.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isScanned = false;
        if (qrCodeReaderView != null) qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrCodeReaderView != null) qrCodeReaderView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty grantResults means the request was cancelled, which is handled like a
                // denial: toast, then finish.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utility.showToastShort(this, "Camera Permissions not granted");
                    finish();
                } else {
                    Utility.showToastShort(this, "Camera Permissions granted");
                    setQR();
                }
                break;


        }

    }


    /**
     * A badge opens only when the name, designation, company, payload eventId and stored event id
     * all pass Utility.isNotNull, and both ids parse to the same int. For example, "2095" against
     * a stored "2095" opens the badge, "2095" against "2096" shows the mismatch toast, and "x1"
     * throws NumberFormatException and shows the invalid-code toast. If a required field is
     * missing, nothing is shown.
     */
    public void checkValidJsonFormat(String text) {
        try {

            JSONObject jObj = new JSONObject(text);
            String fullname = ((!jObj.isNull("firstName")) ? jObj.getString("firstName") + " " : "") + ((!jObj.isNull("lastName")) ? jObj.getString("lastName") : "");
            String jobTitle = ((!jObj.isNull("designation")) ? jObj.getString("designation") : "");
            String organization = ((!jObj.isNull("company")) ? jObj.getString("company") : "");
            String eventId = (!(jObj.isNull("eventId"))) ? jObj.getString("eventId") : "";

            if (Utility.isNotNull(fullname)
                    && Utility.isNotNull(jobTitle)
                    && Utility.isNotNull(organization)
                    && Utility.isNotNull(eventId) && Utility.isNotNull(eventId())) {
                if (Integer.parseInt(eventId) == Integer.parseInt(eventId())) {
                    printBadge(text);
                } else {
                    Utility.showToastShortCenter(this, "Event Mismatch : Your event doesn't match");

                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // Text that is not a JSON object, or an eventId that is not a number, lands here.
            Utility.showToastShortCenter(this, "Not a valid QRCode Type");
        }

    }

    /**
     * isScanned is set before startActivity, so frames decoded before onPause stops the camera
     * open no second badge.
     */
    public void printBadge(String text) {
        Intent visitorDetail = new Intent(this, PrintActivity.class);
        visitorDetail.putExtra("jsonObject", text);
        isScanned = true;
        startActivity(visitorDetail);
    }

    /**
     * A "success" status with a visitors key closes the ID dialog and checks that value, read as a
     * string, like a scanned code. Success without visitors only hides the progress dialog. Any
     * other status shows the server message, or "Please try again" if there is none. A missing
     * status key throws JSONException, which is logged.
     */
    class GetVisitorDetailsListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            try {
                Log.i("get visitor", response.toString());
                JSONObject jsonrespObj = new JSONObject(response.toString());
                if (jsonrespObj.getString("status").equals("success")) {
                    if (jsonrespObj.has("visitors")) {
                        idDialog.dismiss();
                        checkValidJsonFormat(jsonrespObj.getString("visitors"));
                    }
                } else {
                    if (jsonrespObj.has("message")) {
                        String error = !jsonrespObj.isNull("message") ? jsonrespObj.getString("message") : "";
                        Utility.showToastLong(QReader.this, error);
                    } else {
                        Utility.showToastLong(QReader.this, "Please try again");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the catch, so the progress dialog from getVisitorDetails is hidden on
            // every path through this listener, including a parse error.
            Utility.hidepDialog();

        }
    }
}
