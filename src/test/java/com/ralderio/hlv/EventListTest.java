/*
 * Checks the event list screen end to end. The tests cover the welcome snackbar and paged loading
 * on scroll, the empty state, and retry after a failed load. They also cover what picking an event
 * stores before the scanner opens, refusal of an event with no services, and the store update
 * dialog. Each test signs in through AppTest's helpers against a fresh server and polls for
 * results with waitFor.
 */
package com.ralderio.hlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.robohorse.gpversionchecker.GPVersionChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventListTest extends AppTest {

    /** A touch scroll that ends with the last row on screen. */
    static void scrollToEnd(ListView list) {
        // Drives the list's own scroll listener directly instead of moving the view.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // Marks the scroll as user-driven first, as a touch would.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        int count = list.getAdapter().getCount();
        // Sets the first visible row to count - 5 with 5 rows visible. For count 10 that shows
        // rows 5 to 9 of 10, so first plus visible equals the total.
        listener.onScroll(list, count - 5, 5, count);
    }

    @Test
    public void listShowsWelcomeAndLoadsPagesOnScroll() {
        EventActivity events = signIn(EMAIL, PASSWORD);
        TextView snackbar = events.findViewById(android.support.design.R.id.snackbar_text);
        // Read without waiting, so the snackbar must already be shown once follow returns.
        assertEquals("Welcome Acme Events", snackbar.getText().toString());
        ListView list = events.findViewById(R.id.listView);
        waitForLoad(events);
        // The first load fills 10 rows.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Trade Expo 1", ((Event) list.getAdapter().getItem(0)).getName());

        scrollToEnd(list);
        // Reaching the end of the first 10 rows loads the next page, bringing the count to 12.
        waitFor(() -> list.getAdapter().getCount() == 12);
        // The second page held 2 events, so reaching its end asks for no more.
        scrollToEnd(list);
        // Checked with no wait: the loading view must still be GONE right after the second scroll.
        assertEquals(View.GONE, events.findViewById(R.id.loadItemsLayout_listView).getVisibility());
    }

    @Test
    public void organisationWithoutEventsShowsNoEvents() {
        // This account's organisation has no events, so after loading the list is empty and the
        // empty view shows its message.
        EventActivity events = signIn("solo@quiet.example", "secret2");
        waitForLoad(events);
        AppCompatTextView empty = events.findViewById(R.id.empty);
        assertEquals("No Events", empty.getText().toString());
        assertTrue(empty.isShown());
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // The first sign-in leaves a signed-in status stored, which is why the next splash goes
        // straight to EventActivity.
        waitForLoad(signIn(EMAIL, PASSWORD));
        // With the server gone, the event request fails.
        backend.stop();
        EventActivity events = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), EventActivity.class);
        AppCompatTextView empty = events.findViewById(R.id.empty);
        waitFor(() -> empty.getText().toString().startsWith("Error Loading Events"));
        // The new server gets a new url. Updating the property is enough because RestUtil reads it
        // for each request.
        backend = new backend.BackendServer(0);
        System.setProperty("hlv.baseUrl", backend.url());
        // Clicking the error text retries the load.
        empty.performClick();
        ListView list = events.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void pickingAnEventStoresItAndOpensScanner() {
        // Row 1 is the second event in the list.
        QReader scanner = pickEvent(1);
        // The picked event's fields are saved to the preferences, with services and categories
        // joined by commas.
        assertEquals("2096", Utility.getSharedPref("curEventId", scanner));
        assertEquals("Trade Expo 2", Utility.getSharedPref("curEventName", scanner));
        assertEquals("Mumbai", Utility.getSharedPref("curEventCity", scanner));
        assertEquals("Sample Mobile App,Web Portal", Utility.getSharedPref("eventServices", scanner));
        assertEquals("SME Company,Enterprise", Utility.getSharedPref("eventCategories", scanner));
        // The scanner shows the stored event name.
        assertEquals("Trade Expo 2", ((TextView) scanner.findViewById(R.id.eventName)).getText().toString());
    }

    @Test
    public void eventWithoutServicesIsRefused() {
        EventActivity events = signIn(EMAIL, PASSWORD);
        ListView list = events.findViewById(R.id.listView);
        waitForLoad(events);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Row 11 is the last of the 12 rows and comes from the second page.
        shadowOf(list).performItemClick(11);
        waitFor(() -> "Please check event services".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the scanner did not open.
        assertNull(shadowOf(events).getNextStartedActivity());
    }

    @Test
    public void newerStoreVersionOffersUpdate() {
        // Set before sign-in, so the version check made by the event list sees 2.
        GPVersionChecker.setStoreVersionCode(2);
        EventActivity events = signIn(EMAIL, PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog text names the store version.
        assertTrue(update.getContentView().getText().toString().contains("version 2"));
        // Confirming opens the app's store page through a market link.
        update.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(events).getNextStartedActivity();
        assertEquals("market://details?id=com.ralderio.hlv", store.getDataString());
    }
}
