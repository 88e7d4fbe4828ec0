/*
 * Checks that back on either the sign-in or the home screen asks before closing. On sign-in, the
 * negative button keeps sign-in on top. On home, the positive button finishes it, leaving no
 * activity, and amsHandler must no longer hold amsThread.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ExitTest extends HomeTest {

    private static final String ASK = "Are you sure you want to close the application?";

    @Test
    public void backAsksBeforeClosing() {
        run.launch(SignInActivity.class, null).onBackPressed();
        assertEquals(ASK, AppRun.dialogMessage());
        run.dialogButton(android.R.id.button2);
        assertTrue(run.top() instanceof SignInActivity);

        signIn().onBackPressed();
        assertEquals(ASK, AppRun.dialogMessage());
        run.dialogButton(android.R.id.button1);
        assertNull(run.top());
        assertFalse(ReflectionHelpers.<Handler>getField(home, "amsHandler").hasCallbacks(home.amsThread));
    }
}
