/*
 * Robolectric tests of the launcher splash: where it routes after a sign-in with or without
 * Remember me, and what happens when a saved login is refused or answered with something
 * unreadable. Helpers either sign in through the form and relaunch the splash, or write the
 * remember keys straight into the app's preferences so the splash finds a saved login.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    /**
     * commit writes synchronously, so the values are in place before the splash is launched; the
     * preferences are returned so the test can read them afterwards.
     */
    private SharedPreferences savedLogin(String user, String password) {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.lantatia.mobile_native.amazetv", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("REMEMBER_ENABLED", true).putString("REMEMEBER_USERNAME", user)
                .putString("REMEMEBER_PASSWORD", password).commit();
        return preferences;
    }

    /** Signs in as demo with Remember me ticked or not, then starts the app again from its launcher. */
    private void signInAndRestart(boolean remember) {
        run.launch(SignInActivity.class, null);
        ((CheckBox) run.view("remember_password")).setChecked(remember);
        Accounts.signIn(run, "demo", "demo123");
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
        run.launch(SplashScreenActivity.class, null);
    }

    @Test
    public void launcherOpensSignInAfterDelay() {
        signInAndRestart(false);
        // Without Remember me the saved password is the empty string rather than absent.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("com.lantatia.mobile_native.amazetv",
                Context.MODE_PRIVATE).getString("REMEMEBER_PASSWORD", null));
        // At 1900 ms the splash is still on top, and 100 ms later, 2000 in all, sign-in has
        // opened, pinning the delay between those two points.
        run.advance(Duration.ofMillis(1900));
        assertEquals(SplashScreenActivity.class, run.top().getClass());
        run.advance(Duration.ofMillis(100));
        assertEquals(SignInActivity.class, run.top().getClass());
    }

    @Test
    public void savedLoginOpensHome() {
        signInAndRestart(true);
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void refusedSavedLoginReturnsToSignInWithServerMessage() {
        SharedPreferences preferences = savedLogin("demo", "stale");
        run.launch(SplashScreenActivity.class, null);
        assertTrue(run.await(() -> run.top() instanceof SignInActivity, 20000));
        assertEquals("Invalid username or password", AppRun.dialogMessage());
        // The default is true, so false here proves the flag was written as false, not merely
        // missing.
        assertFalse(preferences.getBoolean("REMEMBER_ENABLED", true));
    }

    @Test
    public void unreadableReplyToSavedLoginReturnsToSignIn() throws Exception {
        savedLogin("demo", "demo123");
        // Every reply is now an HTML error page, so the answer to the saved login is unreadable
        // and the generic server message is expected.
        run.serveOnly("<html><body>502 Bad Gateway</body></html>");
        run.launch(SplashScreenActivity.class, null);
        assertTrue(run.await(() -> run.top() instanceof SignInActivity, 20000));
        assertEquals("Cannot reach server at this moment. Please try after some time.", AppRun.dialogMessage());
    }
}
