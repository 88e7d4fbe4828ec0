/*
 * Robolectric tests of what ends a signed-in session: a confirmed logout from the drawer, and
 * commands the test server queues for the app to act on after a minute of simulated time, either
 * refreshing content or expiring the session. Each test signs in first, then checks the screen on
 * top, the dialog text, the saved remember flag and the events counted by amsReceived.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SessionTest extends HomeTest {

    /**
     * Reads the flag straight from the app's private preferences, so a test sees whether the next
     * launch would sign in by itself; a missing key counts as false.
     */
    private static boolean rememberEnabled() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.lantatia.mobile_native.amazetv", Context.MODE_PRIVATE);
        return preferences.getBoolean("REMEMBER_ENABLED", false);
    }

    @Test
    public void logoutReturnsToSignInAndForgetsTheLogin() {
        signIn();
        assertTrue(rememberEnabled());
        // Entry 8 of the drawer leads to the logout confirmation, which must be showing before its
        // positive button is tapped.
        drawer(8);
        assertEquals("Do you really want to logout and login as another user?", AppRun.dialogMessage());
        run.dialogButton(android.R.id.button1);
        assertTrue(run.top() instanceof SignInActivity);
        assertTrue(amsReceived(1, "LOGOUT", "SYSTEM"));
        assertFalse(rememberEnabled());
    }

    @Test
    public void configAliveAndUpdatesFromTheCommandManager() throws Exception {
        signIn();
        assertTrue(amsReceived(1, "ALIVE", ""));
        AppRun.server("/operator/queue?command=CHANNEL_UPDATE", "");
        AppRun.server("/operator/queue?command=MOVIE_UPDATE", "");
        // Sixty simulated seconds let the app act on both queued updates; the await then allows up
        // to 20000 ms for the movie list to load and the title to read Live TV.
        run.advance(Duration.ofSeconds(60));
        assertTrue(run.await(() -> home.getMoviesList() != null
                && "Live TV".equals(home.getSupportActionBar().getTitle().toString()), 20000));
        assertEquals(6, home.getMoviesList().length());
        assertTrue(amsReceived(2, "ALIVE", ""));
    }

    @Test
    public void expiredSessionReturnsToSignIn() throws Exception {
        signIn();
        AppRun.server("/operator/expire", "");
        run.advance(Duration.ofSeconds(60));
        assertTrue(run.await(() -> run.top() instanceof SignInActivity, 20000));
        assertEquals("Your current session has been expired.", AppRun.dialogMessage());
        assertFalse(rememberEnabled());
        assertTrue(amsReceived(1, "LOGOUT", "SYSTEM"));
    }
}
