/*
 * Drives visitor registration. onCreate flattens the three page models into mPages and shows the
 * first one. Each button click swaps the fragment in the container and recomputes the buttons.
 * Fragments reach their page through onGetPage, and every data change comes back through
 * onPageDataChanged, so Next follows isCompleted. Submit collects every page's items into one JSON
 * body, adds the event, organisation and user from the preferences, and posts it. The response
 * listener then either opens PrintActivity or shows the server's message.
 */
package com.ralderio.hlv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Registers a new visitor for the current event on three pages, then shows the visitor's badge.
 * Next is enabled only while the shown page is completed; on the last page it submits.
 */
public class SetupWizardActivity extends AppCompatActivity implements PageFragmentCallbacks, ModelCallbacks {
    /**
     * Pages in display order; mCurrent is an index into this list.
     */
    private final ArrayList<Page> mPages = new ArrayList<>();
    private int mCurrent;
    private AppCompatButton mPrevButton, mNextButton;
    RestUtil restUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restUtil = new RestUtil(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard);
        for (Page page : new Page[]{new PageModel1(this, "Visitor"), new PageModel2(this, "Contact"),
                new PageModel3(this, "Interest")}) {
            // flattenCurrentPageSequence appends the pages a node stands for, which for a plain
            // Page is the page itself.
            page.flattenCurrentPageSequence(mPages);
        }
        mPrevButton = findViewById(R.id.prev_button);
        mNextButton = findViewById(R.id.next_button);
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateButtons disables Prev on the first page, so this click cannot ask for
                // index -1.
                showPage(mCurrent - 1);
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page (index 2 of 3), Next acts as Submit; on the other pages it
                // advances one page.
                if (mCurrent == mPages.size() - 1) {
                    submit();
                } else {
                    showPage(mCurrent + 1);
                }
            }
        });
        showPage(0);
    }

    private void showPage(int position) {
        mCurrent = position;
        // A new fragment is created each time. Entered values survive because they live in the
        // page's Bundle, not in the fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mPages.get(position).createFragment()).commit();
        updateButtons();
    }

    private void updateButtons() {
        mPrevButton.setEnabled(mCurrent > 0);
        mNextButton.setText(mCurrent == mPages.size() - 1 ? "Submit" : "Next");
        // The enabled state follows the shown page only; earlier pages are not rechecked here.
        mNextButton.setEnabled(mPages.get(mCurrent).isCompleted());
    }

    @Override
    public Page onGetPage(String key) {
        Page found = null;
        // Stops at the first page whose findByKey matches and returns null if none does. Keys are
        // titles, so two pages with the same title always resolve to the first.
        for (int i = 0; found == null && i < mPages.size(); i++) {
            found = mPages.get(i).findByKey(key);
        }
        return found;
    }

    @Override
    public void onPageDataChanged(Page page) {
        // An edit on any page recomputes the buttons for the page being shown.
        updateButtons();
    }

    @Override
    public void onPageTreeChanged() {
        updateButtons();
    }

    public void submit() {
        // AddVisitorResponseListener hides this dialog once a response arrives.
        Utility.showpDialog(this, "Please wait ...");
        ArrayList<ReviewItem> items = new ArrayList<>();
        for (Page page : mPages) {
            // Pages append in display order, so a key repeated on a later page overwrites the
            // earlier value in the JSON below.
            page.getReviewItems(items);
        }
        JSONObject jsonreq = new JSONObject();
        try {
            for (ReviewItem item : items) {
                jsonreq.put(item.getKey(), item.getDisplayValue());
            }
            // These three values come from the preferences as text, or null when unset.
            // JSONObject.put with a null value removes the key, so an unset value is left out of
            // the body.
            jsonreq.put("eventId", Utility.getSharedPref(AppConstant.CUR_SELECTED_EVENTID, this));
            jsonreq.put("organizationId", Utility.getSharedPref(AppConstant.USER_ORG_ID, this));
            jsonreq.put("capturedUserId", Utility.getSharedPref(AppConstant.USER_ID, this));
        } catch (JSONException e) {
            // After a JSON error, the request is still sent with whatever was added before it.
            e.printStackTrace();
        }
        // These listeners are set on the shared RestUtil, so they also apply to any later call
        // made through it.
        restUtil.setErrorListener(new AltErrorResponseListener(this));
        restUtil.setResponseListener(new AddVisitorResponseListener());
        restUtil.makeRESTCallForObject("AddVisitor", Request.Method.POST, "visitor/addVisitor", jsonreq, this);
    }

    /**
     * On success the new visitor's JSON goes to PrintActivity, as QReader passes a scanned one.
     */
    class AddVisitorResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject jsonrespObj = new JSONObject(response.toString());
                // Opens the print screen only when status is "success" and a visitors field is
                // present. Otherwise it shows the server's message, or "Please try again" when
                // there is none.
                if ("success".equals(jsonrespObj.optString("status")) && jsonrespObj.has("visitors")) {
                    Intent visitorDetail = new Intent(SetupWizardActivity.this, PrintActivity.class);
                    visitorDetail.putExtra("jsonObject", jsonrespObj.getString("visitors"));
                    startActivity(visitorDetail);
                    finish();
                } else {
                    Utility.showToastLong(SetupWizardActivity.this, jsonrespObj.optString("message", "Please try again"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed outside the try, so the dialog is hidden even when the response is not valid
            // JSON.
            Utility.hidepDialog();
        }
    }
}
