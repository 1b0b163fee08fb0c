/*
 * Shows a visitor badge built from the JSON text passed in the launching intent, and prints it on
 * a network label printer. onCreate fills the name, designation, company and id views from that
 * JSON and draws a vCard QR code from its contact fields. The print button checks the storage
 * permission: if it is held, saveAndPrintBadge runs at once; if not, it runs after
 * onRequestPermissionsResult reports a grant. saveAndPrintBadge takes a snapshot of the card view,
 * writes a compressed copy under the HLV_Badge folder and sends the in-memory bitmap to the
 * printer on a background thread.
 */
package com.ralderio.hlv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brother.ptouch.sdk.LabelInfo;
import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintActivity extends AppCompatActivity {
    AppCompatTextView txteventName, name, designation, company, txtId;
    CardView cardView;
    /**
     * Parsed intent payload, kept after onCreate; it stays null if parsing the extra throws
     * JSONException.
     */
    JSONObject jObj;
    AppCompatImageView qr;
    AppPermissions mRuntimePermission;
    /**
     * Passed with the storage permission request and matched in onRequestPermissionsResult to tell
     * that reply apart.
     */
    private final static int STORAGE_REQUEST_CODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Visitor Badge");
        AppCompatTextView success_reg = findViewById(R.id.success_reg);
        txteventName = findViewById(R.id.eventName);
        name = findViewById(R.id.name);
        designation = findViewById(R.id.designation);
        cardView = findViewById(R.id.card_view);
        company = findViewById(R.id.company);
        txtId = findViewById(R.id.id);
        qr = findViewById(R.id.QRcode);
        AppCompatButton print = findViewById(R.id.print);
        mRuntimePermission = new AppPermissions(this);

        Intent intent = getIntent();
        // QReader.printBadge sets this extra to the raw scanned or fetched visitor JSON text.
        String jsonObj = intent.getStringExtra("jsonObject");
        try {
            jObj = new JSONObject(jsonObj);
            // A key that is absent or JSON null counts as missing. For example, "John" plus "Doe"
            // gives "John Doe", only firstName gives "John " with a trailing space, and neither
            // gives an empty string.
            String fullname = ((!jObj.isNull("firstName")) ? jObj.getString("firstName") + " " : "") + ((!jObj.isNull("lastName")) ? jObj.getString("lastName") : "");
            name.setText(fullname);
            String jobTitle = ((!jObj.isNull("designation")) ? jObj.getString("designation") : "");
            designation.setText(jobTitle);
            String organization = ((!jObj.isNull("company")) ? jObj.getString("company") : "");
            company.setText(organization);
            String visId = ((!jObj.isNull("visitorId")) ? jObj.getString("visitorId") : "");
            txtId.setText(visId);
            String email = ((!jObj.isNull("email")) ? jObj.getString("email") : "");
            String mobile = ((!jObj.isNull("mobile")) ? jObj.getString("mobile") : "");
            String website = ((!jObj.isNull("website")) ? jObj.getString("website") : "");
            // Present parts are joined with single spaces, and only address1 has no leading space.
            // With the sample data this gives "1, Sample Street Sample Area Sample City Sample
            // State Sample Country 000000".
            String address = ((!jObj.isNull("address1")) ? jObj.getString("address1") : "") +
                    ((!jObj.isNull("address2")) ? " " + jObj.getString("address2") : "") +
                    ((!jObj.isNull("city")) ? " " + jObj.getString("city") : "") +
                    ((!jObj.isNull("state")) ? " " + jObj.getString("state") : "") +
                    ((!jObj.isNull("country")) ? " " + jObj.getString("country") : "") +
                    ((!jObj.isNull("zip")) ? " " + jObj.getString("zip") : "");
            String eventName = getEventName();
            // phone, altPhone and fax get a leading space when present and stay empty otherwise,
            // so an empty value means the field was absent or null.
            String phone = "";
            if (jObj.has("phone")) {
                phone = (!jObj.isNull("phone")) ? " " + jObj.getString("phone") : "";
            }
            String altphone = "";
            if (jObj.has("altPhone")) {
                altphone = (!jObj.isNull("altPhone")) ? " " + jObj.getString("altPhone") : "";
            }

            String fax = "";
            if (jObj.has("fax")) {
                fax = (!jObj.isNull("fax")) ? " " + jObj.getString("fax") : "";
            }
            // mobile is stored as the main phone number, altPhone as the work number and phone as
            // the direct number.
            VCard vcard = new VCard(fullname)             // name of the person
                    .setEmail(email)
                    .setAddress(address)
                    .setTitle(jobTitle)
                    .setCompany(organization)
                    .setPhoneNumber(mobile)
                    .setTelWork(altphone)
                    .setTelDirect(phone)
                    .setFax(fax)
                    .setWebsite(website);
            // The vCard note carries the current event name, so a scan of the badge also shows
            // which event it came from.
            vcard.setNote(eventName);
            // Renders a 350x350 bitmap, and UTF-8 lets non-ASCII names and addresses be encoded.
            Bitmap myBitmap = QRCode.from(vcard).withSize(350, 350).withCharset("UTF-8").bitmap();
            qr.setImageBitmap(myBitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event name and the success message are shown only when a current event is stored.
        if (Utility.isNotNull(Utility.getSharedPref("curEventName", this))) {
            txteventName.setText(getEventName());
            success_reg.setText(getText(R.string.you_have_been_successfully_registered));
        }

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing goes through saveAndPrintBadge, which writes to external storage, so the
                // permission must be held first. A grant arrives in onRequestPermissionsResult,
                // which then calls saveAndPrintBadge.
                if (mRuntimePermission.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveAndPrintBadge();
                } else {
                    mRuntimePermission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_REQUEST_CODE);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            // Closes the badge screen. When QReader launched it, QReader's onResume clears
            // isScanned, so scanning starts again.
            case R.id.newregi:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getEventName() {
        return Utility.getSharedPref("curEventName", this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case STORAGE_REQUEST_CODE:
                // A denied or cancelled storage permission closes the badge screen instead of printing.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utility.showToastShort(this, "Storage Permissions not granted");
                    finish();
                } else {
                    Utility.showToastShort(this, "Storage Permissions granted");
                    saveAndPrintBadge();
                }
                break;
        }
    }

    /**
     * Turns the card into JPEG bytes at full quality, writes them to a file under external storage
     * and hands that file to other apps through an ACTION_SEND intent. Errors are only logged.
     */
    public void print() {
        cardView.setDrawingCacheEnabled(true);
        Bitmap bmp = cardView.getDrawingCache();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] photoArray = out.toByteArray();
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream outPut = new FileOutputStream(file);
            outPut.write(photoArray);
            outPut.flush();
            outPut.close();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveAndPrintBadge() {
        // With the drawing cache on, getDrawingCache returns a bitmap of the card as it is drawn
        // now, including the QR code and text.
        cardView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = cardView.getDrawingCache();
        // A copy, final so the printing thread can capture it: the view may recycle or redraw its
        // cache while the thread runs. The thread prints this in-memory bitmap, not the saved file.
        final Bitmap bmp = drawingCache.copy(drawingCache.getConfig(), false);
        try {
            // Badge images collect in the HLV_Badge folder at the root of external storage, which
            // is created if it is missing.
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/HLV_Badge");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // random image file name under the 'HLV_Badge' folder
            Random generator = new Random();
            // The file name is a number from 0 to 9999, for example "42.bmp". An earlier file with
            // the same number is deleted and replaced below.
            int n = generator.nextInt(10000);
            String fname = n + ".bmp";
            File file = new File(dir, fname);

            if (file.exists()) {
                file.delete();
            }
            // A failure here is ignored; the FileOutputStream below creates the file itself or
            // throws FileNotFoundException.
            try {
                file.createNewFile();
            } catch (Exception ignored) {

            }
            FileOutputStream out = new FileOutputStream(file);
            // Quality 40 keeps the saved file small. The printer receives the full bitmap, not
            // this file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();

            // print the badge on the network label printer
            final Thread trd = new Thread(new Runnable() {
                @Override
                public void run() {

                    Printer printer = new Printer();
                    PrinterInfo printInfo = new PrinterInfo();
                    // QL_720NW model on the network port, landscape, with the W62 label entry's
                    // ordinal as the label index. The printer is reached at a fixed IP and MAC
                    // address set below.
                    printInfo.printerModel = PrinterInfo.Model.QL_720NW;
                    printInfo.port = PrinterInfo.Port.NET;
                    printInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
                    printInfo.labelNameIndex = LabelInfo.QL700.W62.ordinal();
                    printInfo.ipAddress = "192.168.1.158";
                    printInfo.macAddress = "00:80:92:E0:E3:95";
                    printer.setPrinterInfo(printInfo);

                    // Opens communication, sends the bitmap and then closes communication, all in
                    // this order on the same Printer instance.
                    printer.startCommunication();
                    PrinterStatus mPrintResult = printer.printImage(bmp);
                    if (mPrintResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    }

                    printer.endCommunication();
                }
            });

            trd.start();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
