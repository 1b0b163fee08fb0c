// Stand-in for the store version check library: the version that the store offers.
package com.robohorse.gpversionchecker.domain;

public class Version {
    private final int newVersionCode;

    public Version(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }
}
