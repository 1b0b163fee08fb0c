/*
 * Lets the model find a page by key and collect the pages currently in sequence.
 */
package com.ralderio.hlv;

import java.util.ArrayList;

/**
 * Interface used across the internal tree of pages used by the model.
 */
public interface PageTreeNode {
    Page findByKey(String key);
    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
