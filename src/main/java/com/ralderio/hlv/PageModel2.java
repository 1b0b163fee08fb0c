/*
 * Models the contact page of the wizard. Email, phone numbers and address are kept in its Bundle
 * under the keys below, edited through a Page2Fragment created for this page's key, and listed for
 * review.
 */
package com.ralderio.hlv;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

public class PageModel2 extends Page {

    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String TELEPHONE = "telephone";
    public static final String ADDRESS1 = "address1";
    public static final String ADDRESS2 = "address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";
    public static final String COUNTRY = "country";

    public PageModel2(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return Page2Fragment.create(getKey());
    }

    /**
     * Country is listed before Zip Code here, which differs from the order of the keys above.
     */
    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Email", EMAIL, mData.getString(EMAIL), getKey(), -1));
        dest.add(new ReviewItem("Mobile", MOBILE, mData.getString(MOBILE), getKey(), -1));
        dest.add(new ReviewItem("Telephone", TELEPHONE, mData.getString(TELEPHONE), getKey(), -1));
        dest.add(new ReviewItem("Address Line 1", ADDRESS1, mData.getString(ADDRESS1), getKey(), -1));
        dest.add(new ReviewItem("Address Line 2", ADDRESS2, mData.getString(ADDRESS2), getKey(), -1));
        dest.add(new ReviewItem("City", CITY, mData.getString(CITY), getKey(), -1));
        dest.add(new ReviewItem("State", STATE, mData.getString(STATE), getKey(), -1));
        dest.add(new ReviewItem("Country", COUNTRY, mData.getString(COUNTRY), getKey(), -1));
        dest.add(new ReviewItem("Zip Code", ZIP, mData.getString(ZIP), getKey(), -1));
    }

    /**
     * Only email, mobile and city are required. Email and mobile must also pass Utility.validate
     * and Utility.validatePhone, and the empty checks run first, so those validators are reached
     * only with non-empty text.
     */
    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(EMAIL)) && Utility.validate(mData.getString(EMAIL))
                && !TextUtils.isEmpty(mData.getString(MOBILE)) && Utility.validatePhone(mData.getString(MOBILE))
                && !TextUtils.isEmpty(mData.getString(CITY));
    }
}
