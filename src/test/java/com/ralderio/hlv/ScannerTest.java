/*
 * Exercises the scanner and badge screens under Robolectric. QR payloads go straight to
 * onQRCodeRead, permission results are delivered by hand, and dialogs, toasts, logs and started
 * intents are read back through shadows. Shared helpers read a TextView's text, decode a badge's
 * QR bitmap with ZXing and look a visitor up through the ID dialog; RegistrationTest reuses them.
 * Each test starts from pickEvent(0) and checks the accepted path as well as the refusals.
 */
package com.ralderio.hlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.AppCompatEditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ScannerTest extends AppTest {
    /**
     * A visitor payload as the scanner receives it. Changing 2095 to 2096 gives an event mismatch,
     * so 2095 must be the picked event's id, while E2095 is refused as an invalid code rather than
     * as a mismatch.
     */
    static final String VISITOR = "{\"visitorId\":\"1001\",\"eventId\":\"2095\",\"firstName\":\"John\",\"lastName\":\"Doe\","
            + "\"designation\":\"App developer\",\"company\":\"Acme Corp\",\"email\":\"john.doe@acme.example\"}";

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if no view
     * has that id.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into one array
     * that RGBLuminanceSource turns into luminance. HybridBinarizer then thresholds it for
     * QRCodeReader, which throws when no code is found.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void scanOpensBadgeWithVCardQRCode() throws Exception {
        QReader scanner = pickEvent(0);
        // A second identical read must not open a second badge; only after onPause and onResume
        // does the same payload start a screen again.
        scanner.onQRCodeRead(VISITOR, null);
        scanner.onQRCodeRead(VISITOR, null);
        PrintActivity badge = follow(scanner, PrintActivity.class);
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals("John Doe", text(badge, R.id.name));
        assertEquals("App developer", text(badge, R.id.designation));
        assertEquals("Acme Corp", text(badge, R.id.company));
        assertEquals("1001", text(badge, R.id.id));
        assertEquals("Trade Expo 1", text(badge, R.id.eventName));
        Bitmap qr = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.QRcode)).getDrawable()).getBitmap();
        String vcard = decode(qr);
        // The badge's QR holds a vCard: FN carries first and last name, ORG the company and NOTE
        // the event name.
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("FN:John Doe") && vcard.contains("ORG:Acme Corp")
                && vcard.contains("NOTE:Trade Expo 1") && vcard.endsWith("END:VCARD"));
        scanner.onPause();
        scanner.onResume();
        scanner.onQRCodeRead(VISITOR, null);
        assertNotNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void scanChecksFormatAndEvent() {
        QReader scanner = pickEvent(0);
        // Garbage, a foreign event and a malformed event id each end in a toast that is asserted
        // right after the read, so these checks complete without waiting.
        scanner.onQRCodeRead("not json", null);
        assertEquals("Not a valid QRCode Type", ShadowToast.getTextOfLatestToast());
        scanner.onQRCodeRead(VISITOR.replace("2095", "2096"), null);
        assertEquals("Event Mismatch : Your event doesn't match", ShadowToast.getTextOfLatestToast());
        scanner.onQRCodeRead(VISITOR.replace("2095", "E2095"), null);
        assertEquals("Not a valid QRCode Type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedOrCancelledPermissionsFinishScreens() {
        // Camera access is denied before the scanner starts, so the scanner asks for it on
        // creation. Request code 1 is that camera request, and 2 is the badge screen's storage
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        QReader scanner = pickEvent(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera Permissions not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        QReader cancelled = Robolectric.buildActivity(QReader.class).setup().get();
        // Android delivers an empty results array when the permission request is interrupted; the
        // screen must still finish.
        cancelled.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[0]);
        assertTrue(cancelled.isFinishing());
        PrintActivity badge = Robolectric.buildActivity(PrintActivity.class,
                new Intent().putExtra("jsonObject", VISITOR)).setup().get();
        badge.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertEquals("Storage Permissions not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(badge.isFinishing());
    }

    /**
     * Clicks the id view to open the lookup dialog, types into its visid field and submits with
     * the negative button, which carries the lookup action.
     */
    static MaterialDialog openIdDialog(QReader scanner, String id) {
        scanner.findViewById(R.id.id).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((AppCompatEditText) dialog.getCustomView().findViewById(R.id.visid)).setText(id);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        return dialog;
    }

    @Test
    public void lookupById() {
        QReader scanner = pickEvent(0);
        // A one-space id is refused at once. An unknown id is answered asynchronously, hence the
        // wait. A known id opens the badge, whose name's second word is the last name.
        openIdDialog(scanner, " ");
        assertEquals("ID cannot be empty", ShadowToast.getTextOfLatestToast());
        openIdDialog(scanner, "999");
        waitFor(() -> "No visitor with ID 999".equals(ShadowToast.getTextOfLatestToast()));
        openIdDialog(scanner, "1001");
        assertEquals("Doe", text(follow(scanner, PrintActivity.class), R.id.name).split(" ")[1]);
    }

    @Test
    public void torchTogglesAndBackAsksBeforeExit() {
        QReader scanner = pickEvent(0);
        ImageView flash = scanner.findViewById(R.id.flash);
        flash.performClick();
        // Each click flips the torch, and the drawable's source resource shows the state: on after
        // the first click, off after the second.
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        scanner.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit Registration?", exit.getTitleView().getText().toString());
        // In the exit dialog the negative button confirms leaving, which finishes the scanner.
        exit.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void printSavesBadgeAndSendsItToPrinter() {
        QReader scanner = pickEvent(0);
        scanner.onQRCodeRead(VISITOR, null);
        PrintActivity badge = follow(scanner, PrintActivity.class);
        // Storage permission is granted before Print so the badge can be saved; the saved image
        // must be the only file in HLV_Badge.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        badge.findViewById(R.id.print).performClick();
        // The printer stub logs the model and QL700.values()[labelNameIndex], so this line matches
        // only when the app sets QL_720NW and label index 0.
        waitFor(() -> ShadowLog.getLogsForTag("Printer").stream().anyMatch(log -> log.msg.startsWith("print QL_720NW label W62")));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "HLV_Badge").listFiles();
        assertEquals(1, saved.length);
        // The new-registration menu item closes the badge screen.
        badge.onOptionsItemSelected(new RoboMenuItem(R.id.newregi));
        assertTrue(badge.isFinishing());
    }
}
