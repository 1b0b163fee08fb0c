/*
 * Models the first wizard page. It keeps name, designation, company and website in its Bundle
 * under the keys below, creates a Page1Fragment for this page's key, and lists the values for
 * review.
 */
package com.ralderio.hlv;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

public class PageModel1 extends Page {

    public static final String FIRSTNAME = "firstName";
    public static final String LASTNAME = "lastName";
    public static final String DESIGNATION = "designation";
    public static final String COMPANYNAME = "companyName";
    public static final String WEBSITE = "website";

    public PageModel1(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return Page1Fragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Every field gets a review row, including optional ones whose value may be null.
        dest.add(new ReviewItem("First name", FIRSTNAME, mData.getString(FIRSTNAME), getKey(), -1));
        dest.add(new ReviewItem("Last name", LASTNAME, mData.getString(LASTNAME), getKey(), -1));
        dest.add(new ReviewItem("Designation", DESIGNATION, mData.getString(DESIGNATION), getKey(), -1));
        dest.add(new ReviewItem("Company name", COMPANYNAME, mData.getString(COMPANYNAME), getKey(), -1));
        dest.add(new ReviewItem("Website", WEBSITE, mData.getString(WEBSITE), getKey(), -1));
    }

    /**
     * First name, designation and company name are required; last name and website may stay empty.
     */
    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(FIRSTNAME))
                && !TextUtils.isEmpty(mData.getString(DESIGNATION))
                && !TextUtils.isEmpty(mData.getString(COMPANYNAME));
    }
}
