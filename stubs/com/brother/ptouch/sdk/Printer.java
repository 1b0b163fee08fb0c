// Stand-in for the label printer SDK (a network device): it opens no connection, least of all to
// the address in PrinterInfo, and logs what it was asked to print under the tag "Printer".
package com.brother.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

public class Printer {
    private static final String TAG = "Printer";
    private PrinterInfo info;

    public void setPrinterInfo(PrinterInfo info) {
        this.info = info;
    }

    public void startCommunication() {
        Log.i(TAG, "start " + info.printerModel + " on " + info.port);
    }

    public PrinterStatus printImage(Bitmap bitmap) {
        Log.i(TAG, "print " + info.printerModel + " label " + LabelInfo.QL700.values()[info.labelNameIndex]
                + " " + info.orientation + " image " + bitmap.getWidth() + "x" + bitmap.getHeight());
        PrinterStatus status = new PrinterStatus();
        // Always ERROR_NONE; the SDK reports the printer's actual error, so prints never fail
        // here.
        status.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        return status;
    }

    public void endCommunication() {
        Log.i(TAG, "end");
    }
}
