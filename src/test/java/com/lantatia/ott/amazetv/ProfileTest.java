/*
 * Opens the profile from drawer row 6, checks the subscriber, package, data-usage and version
 * text, then checks failed fetches and leaving before the reply. After each failure dialog is
 * dismissed, drawer(0) returns home before the next attempt.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class ProfileTest extends HomeTest {

    private String text(String id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    @Test
    public void showsSubscriberPackagesDataAndVersion() {
        signIn();
        drawer(6);
        assertTrue(run.await(() -> run.screenTexts().contains("Mr. Demo Viewer"), 20000));
        assertEquals("9876543210, demo@example.com", text("user_contact_details"));
        assertEquals("Basic [ACTIVE till 2030-12-31]\n", text("user_package_info"));
        // The data figures vary, so only their shape is checked: two possibly negative numbers,
        // each with a unit from Bytes to TB.
        assertTrue(text("data_sent_received").matches("-?[0-9.]+ (Bytes|KB|MB|GB|TB) / -?[0-9.]+ (Bytes|KB|MB|GB|TB)"));
        assertEquals("1.0", text("app_version"));
    }

    @Test
    public void failedFetchShowsWhyAndLeavingBeforeTheReplyIsSafe() throws Exception {
        signIn();
        // With the /operator/expire path set to an empty reply, the fetch ends in a Session
        // expired dialog and the loading spinner is hidden.
        AppRun.server("/operator/expire", "");
        drawer(6);
        assertTrue(run.await(() -> "Session expired".equals(AppRun.dialogMessage()), 20000));
        assertEquals(View.GONE, run.view("profile_loading").getVisibility());
        run.dialogButton(android.R.id.button1);
        drawer(0);
        // run.unreached runs the drawer action while the server is out of reach, which gives the
        // generic message.
        run.unreached(() -> drawer(6));
        assertEquals("Cannot reach server at this moment. Please try after some time.", AppRun.dialogMessage());
        assertEquals(View.GONE, run.view("profile_loading").getVisibility());

        run.dialogButton(android.R.id.button1);
        drawer(0);
        // Leaving before the reply arrives must leave the screen titled Home.
        leaveBeforeReply(6);
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
    }
}
