/*
 * Reuses Page1Fragment's binding unchanged with layout page2. That layout needs the same shape: a
 * first child holding tagged EditTexts.
 */
package com.ralderio.hlv;

/**
 * Wizard page fragment for the visitor's email, phones and address: page 1's binding over layout
 * page2.
 */
public class Page2Fragment extends Page1Fragment {

    public static Page2Fragment create(String key) {
        return withKey(new Page2Fragment(), key);
    }

    @Override
    protected int layout() {
        return R.layout.page2;
    }
}
