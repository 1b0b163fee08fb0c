// Stand-in for the store version check library: how often to check.
package com.robohorse.gpversionchecker.base;

public enum CheckingStrategy {
    /**
     * Only ONE_PER_DAY here; the library also offers ALWAYS.
     */
    ONE_PER_DAY
}
