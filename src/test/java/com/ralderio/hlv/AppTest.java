/*
 * Provides shared setup and helpers for the app's end-to-end tests under Robolectric. Before each
 * test, a BackendServer starts and its url goes into the hlv.baseUrl system property, which
 * RestUtil reads for every request. The camera feature and permission are granted up front. The
 * static helpers chain the real screens: launch goes from the splash to sign-in, signIn types
 * credentials and follows on to the event list, and pickEvent opens the scanner for one row. Each
 * step waits on the main looper for the next activity start.
 */
package com.ralderio.hlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.robohorse.gpversionchecker.GPVersionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app from its launcher against the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Credentials that signIn uses in most tests.
     */
    static final String EMAIL = "info@sample.example", PASSWORD = "secret1";
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0);
        // Set before any activity is built, so the very first request already goes to this server.
        System.setProperty("hlv.baseUrl", backend.url());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // With the feature and permission in place, checks such as AppPermissions.hasPermission
        // see CAMERA as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Resets the store version that a test may have raised, so the next test does not see an
        // update offer.
        GPVersionChecker.setStoreVersionCode(0);
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds with a 10 ms sleep each: about 10 seconds plus idle time before
        // failing.
        for (int i = 0; i < 1000; i++) {
            // Idling the main looper delivers any Volley responses posted to it since the last
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one, and starts that one. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Checks the target class before building it, so a wrong route fails here and shows both
        // class names.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup runs create, start and resume, so the new screen starts its own requests right
        // away.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    static LoginActivity launch() {
        // With no active status stored, the splash forwards to LoginActivity.
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    static void typeAndSignIn(LoginActivity login, String email, String password) {
        login.<android.widget.EditText>findViewById(R.id.log_input_email).setText(email);
        login.<android.widget.EditText>findViewById(R.id.log_input_password).setText(password);
        // Clicks the view with id home_screen after both fields are filled; the sign-in answer
        // arrives later through waitFor.
        login.findViewById(R.id.home_screen).performClick();
    }

    static EventActivity signIn(String email, String password) {
        LoginActivity login = launch();
        typeAndSignIn(login, email, password);
        return follow(login, EventActivity.class);
    }

    static void waitForLoad(EventActivity events) {
        // Treats the loadItemsLayout_listView view turning GONE as the end of a load.
        waitFor(() -> events.findViewById(R.id.loadItemsLayout_listView).getVisibility() == android.view.View.GONE);
    }

    /** Signs in, picks the event in the given row and opens the scanner. */
    static QReader pickEvent(int row) {
        EventActivity events = signIn(EMAIL, PASSWORD);
        ListView list = events.findViewById(R.id.listView);
        // Waits until the list holds more than row items (row 1 needs at least 2) before clicking.
        waitFor(() -> list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        return follow(events, QReader.class);
    }
}
