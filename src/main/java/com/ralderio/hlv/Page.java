/*
 * Models one wizard page. It keeps the entered values in a Bundle under string keys, identifies
 * itself by its title, and reports edits back to the ModelCallbacks it was built with. As a
 * PageTreeNode, a plain page is a leaf: findByKey matches only itself, and flattening adds only
 * this page.
 */
package com.ralderio.hlv;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One page of the registration form. Its fragment writes the entered values into mData and calls
 * notifyDataChanged.
 */
public abstract class Page implements PageTreeNode {
    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public String getKey() {
        return mTitle;
    }

    public Bundle getData() {
        return mData;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    /**
     * Defaults to true, so Next stays enabled on any page that does not override this.
     */
    public boolean isCompleted() {
        return true;
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    @Override
    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }
}
