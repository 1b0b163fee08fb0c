// Stand-in for the label printer SDK: the printer's settings.
package com.brother.ptouch.sdk;

public class PrinterInfo {
    /**
     * One constant per enum, where the SDK lists many models, ports, orientations and error codes.
     */
    public enum Model { QL_720NW }

    public enum Port { NET }

    public enum Orientation { LANDSCAPE }

    public enum ErrorCode { ERROR_NONE }

    public Model printerModel;
    public Port port;
    public Orientation orientation;
    public int labelNameIndex;
    public String ipAddress;
    public String macAddress;
}
