/*
 * Models the wizard page that Page3Fragment edits, keeping organization size, industry type and
 * participation objective in its Bundle and listing them for review.
 */
package com.ralderio.hlv;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

public class PageModel3 extends Page {

    /**
     * Bundle keys shared with Page3Fragment, which writes the chosen spinner text under them.
     */
    public static final String ORGSIZE = "orgSize";
    public static final String INDUSTRYTYPE = "industryType";
    public static final String PARTICIPATIONOBJECTIVE = "participationObjective";


    public PageModel3(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return Page3Fragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Organization Size", ORGSIZE, mData.getString(ORGSIZE), getKey(), -1));
        dest.add(new ReviewItem("Industry Type", INDUSTRYTYPE, mData.getString(INDUSTRYTYPE), getKey(), -1));
        dest.add(new ReviewItem("Participation Objective", PARTICIPATIONOBJECTIVE, mData.getString(PARTICIPATIONOBJECTIVE), getKey(), -1));
    }

    /**
     * All three values are required. Page3Fragment stores null when the Select hint is chosen, so
     * picking the hint leaves the page incomplete.
     */
    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(ORGSIZE))
                && !TextUtils.isEmpty(mData.getString(INDUSTRYTYPE))
                && !TextUtils.isEmpty(mData.getString(PARTICIPATIONOBJECTIVE));
    }
}
