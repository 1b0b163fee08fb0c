/*
 * Carries one key and value pair from a page into the submitted JSON, where SetupWizardActivity
 * puts each displayValue under its key.
 */
package com.ralderio.hlv;

/**
 * One entered value of the form, under the key it is sent with. The form submits without a review
 * screen, so the title, page key and weight are not kept.
 */
public class ReviewItem {
    private final String key, displayValue;

    public ReviewItem(String title, String key, String displayValue, String pageKey, int weight) {
        this.key = key;
        this.displayValue = displayValue;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
