// Stand-in for the label printer SDK: the result of a print.
package com.brother.ptouch.sdk;

public class PrinterStatus {
    /**
     * Only errorCode here; the SDK's status carries further fields.
     */
    public PrinterInfo.ErrorCode errorCode;
}
