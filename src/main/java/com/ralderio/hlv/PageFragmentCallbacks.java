/*
 * Lets a page fragment get its Page model from the host by key.
 */
package com.ralderio.hlv;

/**
 * Callback interface that allows activities containing a
 * wizard page fragment to retrieve wizard pages.
 */
public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
