/*
 * Declares the two notifications a page sends to the object that holds it.
 */
package com.ralderio.hlv;

/**
 * Callbacks interface that pages use to notify the containing activity of important
 * events.
 */
public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
