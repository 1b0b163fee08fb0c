/*
 * Covers sign-in, the stored session and sign-out. Credentials go through LoginActivity, and the
 * resulting profile is read back from shared preferences. A fresh SplashActivity shows where the
 * app routes next: to EventActivity while a session is stored, and to LoginActivity once it is
 * cleared. Local validation, the server's refusal, the forgot-password link and a token the server
 * rejects are checked along the way.
 */
package com.ralderio.hlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void signedOutStartShowsSignIn() {
        assertTrue(launch().findViewById(R.id.home_screen).isShown());
    }

    @Test
    public void badEmailAndShortPasswordAreToasted() {
        LoginActivity login = launch();
        typeAndSignIn(login, "not-an-email", PASSWORD);
        // Both format errors are asserted straight away, so they arise without a server round
        // trip, unlike the server's message in the next test, which needs a wait.
        assertEquals("Email is not valid", ShadowToast.getTextOfLatestToast());
        // abc has three characters, one short of the minimum of four.
        typeAndSignIn(login, EMAIL, "abc");
        assertEquals("Password needs to be least 4 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = launch();
        typeAndSignIn(login, EMAIL, "wrong-password");
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must start no further screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInStoresProfileAndNextStartSkipsSignIn() {
        EventActivity events = signIn(EMAIL, PASSWORD);
        assertEquals("13", Utility.getSharedPref("userOrgId", events));
        assertEquals("Acme Events", Utility.getSharedPref("userOrgName", events));
        assertEquals("b7f3c1d2-acme-29", Utility.getSharedPref("userToken", events));
        // A new splash with the session stored must go straight to the events screen.
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), EventActivity.class);
    }

    @Test
    public void forgotPasswordOpensBrowser() {
        LoginActivity login = launch();
        login.findViewById(R.id.forgotPwd).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("account/retrievepassword"));
    }

    @Test
    public void logoutClearsPreferencesAndReturnsToSignIn() {
        EventActivity events = signIn(EMAIL, PASSWORD);
        waitForLoad(events);
        MenuItem logout = new RoboMenuItem(R.id.logout);
        events.onOptionsItemSelected(logout);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button confirms logout, after which the token must be gone.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(Utility.getSharedPref("userToken", events));
        Intent splash = shadowOf(events).getNextStartedActivity();
        // CLEAR_TASK on the splash intent drops the events screen from the task, so Back cannot
        // return to a signed-out session.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        follow(Robolectric.buildActivity(SplashActivity.class, splash).setup().get(), LoginActivity.class);
    }

    @Test
    public void rejectedTokenSignsTheUserOut() {
        EventActivity events = signIn(EMAIL, PASSWORD);
        waitForLoad(events);
        // The backend answers 401 to a token it does not know, so the next fetch is rejected. The
        // app must then set userStatus to duplicate and clear the stored profile, and a new splash
        // leads to sign-in.
        Utility.setSharedPref("userToken", "expired", events);
        events.fetchEvents(0);
        waitFor(() -> "duplicate".equals(Utility.getSharedPref("userStatus", events)));
        assertNull(Utility.getSharedPref("userOrgId", events));
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }
}
