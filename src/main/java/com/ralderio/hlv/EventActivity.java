/*
 * Lists the organization's events and lets the user pick one before moving on to QReader. On start
 * it shows a welcome snackbar, checks the store for a newer app version and requests the first
 * page of events. The response listener appends rows and installs a scroll listener that fetches
 * the next page of ten. Tapping an event stores its id, name and city, then requests its services
 * and categories and saves each as a comma-joined preference. QReader opens only when both lists
 * pass Utility.isNotNull. One shared RestUtil serves every request, so each fetch sets its
 * listeners on it just before calling.
 */
package com.ralderio.hlv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.robohorse.gpversionchecker.GPVersionChecker;
import com.robohorse.gpversionchecker.base.CheckingStrategy;
import com.robohorse.gpversionchecker.base.VersionInfoListener;
import com.robohorse.gpversionchecker.domain.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends AppCompatActivity {

    /**
     * Offset of the current events page, sent as the limit query parameter. It starts at 0, grows
     * by 10 each time another page is requested, and retries reuse it unchanged.
     */
    private int LIMIT = 0;
    /**
     * Set only by a touch-driven scroll and cleared as soon as the bottom is reached. As a result,
     * onScroll calls that a finger drag did not start never trigger another fetch.
     */
    boolean userScrolled = false;
    /**
     * Backing list shared with the adapter. Responses append to it and the click handler indexes
     * into it, so it is cleared only in init.
     */
    ArrayList<Event> eventList = new ArrayList<>();
    private ListView mListView;
    private EventListViewAdapter dataAdapter;
    private LinearLayout bottomLayout;
    private AppCompatTextView emptyView;
    RestUtil restUtil;
    Snackbar snackbar;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restUtil is built first so that the requests init starts at the end of onCreate can use
        // it.
        restUtil = new RestUtil(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set on the toolbar itself while the action bar's own title display is
        // turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setTitle("Select Event");

        emptyView = findViewById(R.id.empty);
        mListView = findViewById(R.id.listView);
        bottomLayout = findViewById(R.id.loadItemsLayout_listView);
        coordinatorLayout = findViewById(R.id.cord);

        // The welcome snackbar appears only when an organization name is stored. It stays until
        // CLOSE is pressed, which is why it is kept in a field the click handler can reach.
        if (Utility.isNotNull(Utility.getSharedPref("userOrgName", this))) {
            snackbar = Snackbar
                    .make(coordinatorLayout, "Welcome " + Utility.getSharedPref("userOrgName", this), Snackbar.LENGTH_INDEFINITE)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });

            // Style the action text and the background
            View sbView = snackbar.getView();
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackBarbg));
            snackbar.show();
        }

        checkForUpdate();
        // init must run after the views are looked up, because loadEvent and fetchEvents use
        // mListView, emptyView and bottomLayout.
        init();
    }

    /**
     * Resets the list, binds a fresh adapter and requests events at the current LIMIT offset.
     * onCreate calls it while LIMIT is still 0, so the first page is requested.
     */
    public void init() {
        eventList.clear();
        loadEvent();
        fetchEvents(LIMIT);

    }

    /**
     * Registers a listener with GPVersionChecker that shows an update dialog when a newer store
     * version is reported. Update opens the store page for this package; Cancel only dismisses the
     * dialog.
     */
    public void checkForUpdate() {
        GPVersionChecker.Builder builder = new GPVersionChecker.Builder(this);
        builder.setVersionInfoListener(new VersionInfoListener() {
            @Override
            public void onResulted(final Version version) {
                MaterialDialog updateDialog = new MaterialDialog.Builder(EventActivity.this)
                        .title("HelloLeadz Regi update available")
                        .content("The version of HelloLeadz Regi needs to be updated to version "+version.getNewVersionCode()+". Update to the recent version now?")
                        .positiveText("Update")
                        .negativeText("Cancel")
                        .positiveColorRes(R.color.color_white)
                        .negativeColorRes(R.color.color_white)
                        .btnSelector(R.drawable.md_btn_selector)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                // The market: scheme needs an app that handles it. When there is
                                // none, ActivityNotFoundException falls through to the https store
                                // page instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .build();
                updateDialog.show();

            }
        });
        builder.create().setCheckingStrategy(CheckingStrategy.ONE_PER_DAY);
    }

    /**
     * Shows the bottom loading row and requests one page of events for the stored organization.
     * Either of the two listeners hides the row again.
     */
    public void fetchEvents(int limit) {
        bottomLayout.setVisibility(View.VISIBLE);
        EventsResponseListener eventsResponseListener = new EventsResponseListener();
        EventsErrorListener errorListener = new EventsErrorListener(this);
        // Both listeners are set on the shared restUtil right before the call, because
        // fetchEventDetails sets different ones on the same object.
        restUtil.setErrorListener(errorListener);
        restUtil.setResponseListener(eventsResponseListener);
        JSONObject jsonreq = new JSONObject();
        try {
            // A JSONException from put is only printed, leaving jsonreq empty while the request
            // still goes out.
            jsonreq.put("organizationId", Utility.getSharedPref("userOrgId", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The organization id goes both into the query string and into jsonreq. With limit 20, for
        // example, the path ends in &limit=20.
        String url = "event/eventV2Details?orgId=" +
                Utility.getSharedPref("userOrgId", this) +
                "&limit=" + limit;
        Log.d("URL",url);
        restUtil.makeRESTCallForList("GetEvents", Request.Method.GET, url, jsonreq, this);
    }

    /**
     * Opens a progress dialog and requests the services and categories of one event.
     * AltErrorResponseListener closes the dialog on failure and EventDetailsResponseListener
     * closes it on any response.
     */
    public void fetchEventDetails(int eventId) {
        Utility.showpDialog(this,"Fetching Event Details...");
        EventDetailsResponseListener eventDetailsResponseListener = new EventDetailsResponseListener();
        AltErrorResponseListener errorListener = new AltErrorResponseListener(this);
        restUtil.setErrorListener(errorListener);
        restUtil.setResponseListener(eventDetailsResponseListener);
        JSONObject jsonreq = new JSONObject();
        try {
            jsonreq.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "event/eventServiceCategory?eventId="+eventId;
        Log.d("URL",url);
        restUtil.makeRESTCallForObject("GetEventDetails", Request.Method.GET, url, jsonreq, this);
    }

    /**
     * Binds a new adapter over eventList and sets the empty view to stand in while the list has no
     * rows.
     */
    public void loadEvent() {
        mListView.setEmptyView(emptyView);
        dataAdapter = new EventListViewAdapter(this, R.layout.event_item, eventList);
        mListView.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
        // A tap starts the details request and stores the chosen event's id, name and city under
        // the CUR_SELECTED keys. The response to that request leads on to QReader.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index into eventList is the adapter's getItemId for the tapped position,
                // cast to int.
                fetchEventDetails(eventList.get((int)dataAdapter.getItemId(position)).getId());
                Utility.setSharedPref(AppConstant.CUR_SELECTED_EVENTID,
                        eventList.get((int)dataAdapter.getItemId(position)).getId(),EventActivity.this);
                Utility.setSharedPref(AppConstant.CUR_SELECTED_EVENTNAME,
                        eventList.get((int)dataAdapter.getItemId(position)).getName(),EventActivity.this);
                Utility.setSharedPref(AppConstant.CUR_SELECTED_EVENTCITY,
                        eventList.get((int)dataAdapter.getItemId(position)).getCity(),EventActivity.this);
            }
        });
    }

    /**
     * Reads the categories of the event-details object. When the joined names pass
     * Utility.isNotNull, it saves them and opens QReader; otherwise a toast asks the user to check
     * the event's c-groups. Nothing happens when the key is missing.
     */
    public void setCategories(JSONObject object) {
        // Any exception in this block, including one thrown while opening QReader, is only
        // printed, so the user stays on the event list.
        try {
            if (object.has("categories")) {
                // Calling getString and then building a new JSONArray accepts the value whether it
                // arrives as an array or as a string holding array text.
                JSONArray jsonArray = new JSONArray(object.getString("categories"));
                int numberOfItemsInResp = jsonArray.length();
                List<String> values = new ArrayList<>();
                String name;
                for (int i = 0; i < numberOfItemsInResp; i++) {
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // A null or missing name still adds an empty entry, so [{"name":"A"},{}]
                        // joins to "A,".
                        name = !obj.isNull("name") ? obj.getString("name") : "";
                        values.add(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty array joins to an empty string.
                String cats = TextUtils.join(",", values);
                if (Utility.isNotNull(cats)) {
                    Log.i("cat", cats);
                    Utility.setSharedPref(AppConstant.EVENT_CATEGORIES, cats, EventActivity.this);
                    visitorCapture();
                } else {
                    Utility.showToastShort(EventActivity.this, "Please check event c-groups");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens QReader and finishes this activity, so back navigation does not return to the event
     * list. The progress dialog is shown and then hidden around the switch.
     */
    public void visitorCapture() {
        Utility.showpDialog(EventActivity.this, "Please wait ...");
        Intent visitorDetail = new Intent(EventActivity.this, QReader.class);
        startActivity(visitorDetail);
        finish();
        Utility.hidepDialog();
    }

    /**
     * Handles the event-details response. It rebuilds a JSON object from the response text, saves
     * the comma-joined service names under EVENT_SERVICES, then passes the same object to
     * setCategories. If there is no services key, nothing is saved and no toast appears.
     */
    class EventDetailsResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response){
            String name;
            try {
                JSONObject object = new JSONObject(response.toString());
                Log.i("Test", response.toString());
                if (object.has("services")) {
                    JSONArray jsonArray = new JSONArray(object.getString("services"));
                    int numberOfItemsInResp = jsonArray.length();
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < numberOfItemsInResp; i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            name = !obj.isNull("name") ? obj.getString("name") : "";
                            values.add(name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String srcs = TextUtils.join(",", values);
                    // Categories are handled only after services pass this check, so an event
                    // without usable services never reaches QReader.
                    if (Utility.isNotNull(srcs)) {
                        Log.i("serv", srcs);
                        Utility.setSharedPref(AppConstant.EVENT_SERVICES, srcs, EventActivity.this);
                        setCategories(object);
                    } else {
                        Utility.showToastShort(EventActivity.this, "Please check event services");
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Runs after success and after a parse failure, so the dialog from fetchEventDetails
            // is closed either way.
            Utility.hidepDialog();

        }

    }

    /**
     * Handles one page of events. Each entry with an accepted id becomes an Event appended to
     * eventList, then a fresh scroll listener is installed for paging.
     */
    class EventsResponseListener implements Response.Listener{
        @Override
        public void onResponse(Object response){
            String id, name, city, startDate, endDate;
            try {
                JSONArray jsonArray = new JSONArray(response.toString());
                int numberOfItemsInResp = jsonArray.length();

                if(numberOfItemsInResp > 0) {
                    for (int i = 0; i < numberOfItemsInResp; i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Event event = new Event();
                            // An entry whose id is null or absent gets an empty id and is skipped
                            // when Utility.isNotNull rejects it. The other fields default to empty
                            // strings.
                            id = !obj.isNull("id") ? obj.getString("id") : "";
                            event.setId(id);
                            if (Utility.isNotNull(event.getId())) {
                                name = !obj.isNull("name") ? obj.getString("name") : "";
                                event.setName(name);
                                city = !obj.isNull("city") ? obj.getString("city") : "";
                                event.setCity(city);
                                startDate = !obj.isNull("startDate") ? obj.getString("startDate") : "";
                                event.setStartDate(startDate);
                                endDate = !obj.isNull("endDate") ? obj.getString("endDate") : "";
                                event.setEndDate(endDate);
                                eventList.add(event);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each non-empty page installs a new listener, so the page size that decides
                    // further paging is always the latest page's.
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                userScrolled = true;
                            }

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {

                            // The bottom counts as reached when the first visible index plus the
                            // visible count equals the total, for example 6 + 4 == 10.
                            if (userScrolled && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                                userScrolled = false;
                                // Only a page of exactly ten counts as full. Reaching the bottom
                                // after a first page of 10 moves LIMIT from 0 to 10 and fetches
                                // again; a page of 7 installs a listener that never fetches.
                                if (numberOfItemsInResp == 10) {
                                    LIMIT = LIMIT + 10;
                                    fetchEvents(LIMIT);
                                }
                            }
                        }
                    });
                    emptyView.setText(R.string.no_events);
                }else if(LIMIT==0){
                        // Reached only when the first page, at LIMIT 0, is empty. An empty later
                        // page changes neither the list nor the text.
                        emptyView.setText("No Events");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Refreshes the list and hides the loading row after every response, including one
            // that fails to parse.
            dataAdapter.notifyDataSetChanged();
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same status-to-toast handling as AltErrorResponseListener, but for the events list.
     * It does not touch the progress dialog, and it turns the empty view into a retry control.
     */
    class EventsErrorListener implements Response.ErrorListener{
        public final String TAG = "EventActivityError";
        public Context mContext;

        public EventsErrorListener(Context context){
            this.mContext = context;
        }

        @Override
        public void onErrorResponse(VolleyError error){
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Log.d(TAG, "Error: " + error.getMessage());
            if (error instanceof NoConnectionError) {
                Utility.showToastLong(mContext, "No network available");
            }
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 400) {
                    Utility.showToastLong(mContext, "Not a valid request");
                } else if (error.networkResponse.statusCode == 401) {
                    Utility.showToastLong(mContext, "Authorization failure... please login");
                    // userStatus is written on both sides of clearSharedPref, so it ends as
                    // duplicate whatever the clear removes.
                    Utility.setSharedPref("userStatus", "duplicate", mContext);
                    Utility.clearSharedPref(mContext);
                    Utility.setSharedPref("userStatus", "duplicate", mContext);
                } else if (error.networkResponse.statusCode == 403) {
                    Utility.showToastLong(mContext, "Access denied");
                } else if (error.networkResponse.statusCode == 404) {
                    Utility.showToastLong(mContext, "The requested resource could not be found");
                } else if (error.networkResponse.statusCode == 500) {
                    Utility.showToastLong(mContext, "Server returned an error... please try after some time or contact administrator");
                } else if (error.networkResponse.statusCode == 503) {
                    Utility.showToastLong(mContext, "Server currently unavailable... please try after some time or contact administrator");
                } else {
                    Utility.showToastLong(mContext, "An error has occured...please try after some time or contact administrator");
                }
            }
            // The retry text and tap handler matter only while the list is empty, because the
            // empty view is shown only then. Tapping it retries the same page, since LIMIT is
            // unchanged.
            emptyView.setText("Error Loading Events...\n Click to RETRY");
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchEvents(LIMIT);
                }
            });

            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.logout:
                // The labels are swapped relative to the callbacks. The negative button reads Yes
                // and triggers logout; the positive button reads No and only dismisses.
                new MaterialDialog.Builder(EventActivity.this)
                        .title("Confirm Logout?")
                        .negativeText("Yes")
                        .positiveText("No")
                        .positiveColorRes(R.color.color_white)
                        .negativeColorRes(R.color.color_white)
                        .btnSelector(R.drawable.md_btn_selector)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                logout();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
                break;
        }

        // The superclass result is returned even after the logout item has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears stored preferences and starts SplashActivity with NEW_TASK and CLEAR_TASK. The
     * existing task, including this activity, is cleared before the splash screen starts.
     */
    public void logout() {
        Utility.showToastLong(EventActivity.this, "Logged out successfully");
        Utility.clearSharedPref(EventActivity.this);
        Intent intent = new Intent(EventActivity.this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
