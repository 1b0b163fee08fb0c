// Stand-in for the label printer SDK: the label rolls of the QL-700 series.
package com.brother.ptouch.sdk;

public class LabelInfo {
    /**
     * Only W62 here; the SDK's QL700 lists many label sizes.
     */
    public enum QL700 { W62 }
}
