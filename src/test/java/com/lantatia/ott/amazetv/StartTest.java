package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    private SharedPreferences savedLogin(String user, String password) {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.lantatia.mobile_native.amazetv", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("REMEMBER_ENABLED", true).putString("REMEMEBER_USERNAME", user)
                .putString("REMEMEBER_PASSWORD", password).commit();
        return preferences;
    }

    @Test
    public void launcherOpensSignInAfterDelay() {
        run.launch(SplashScreenActivity.class, null);
        run.advance(Duration.ofMillis(1900));
        assertEquals(SplashScreenActivity.class, run.top().getClass());
        run.advance(Duration.ofMillis(100));
        assertEquals(SignInActivity.class, run.top().getClass());
    }

    @Test
    public void savedLoginOpensHome() {
        savedLogin("demo", "demo123");
        run.launch(SplashScreenActivity.class, null);
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void refusedSavedLoginReturnsToSignInWithServerMessage() {
        SharedPreferences preferences = savedLogin("demo", "stale");
        run.launch(SplashScreenActivity.class, null);
        assertTrue(run.await(() -> run.top() instanceof SignInActivity, 20000));
        assertEquals("Invalid username or password", AppRun.dialogMessage());
        assertFalse(preferences.getBoolean("REMEMBER_ENABLED", true));
    }
}
