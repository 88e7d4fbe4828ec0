/*
 * Checks the reminders page in drawer row 4 in three situations: with the start-up reminder fetch
 * done, with it not yet done, and after it fails. Each test books the same reminders and finishes
 * with listAndDelete. That helper expects only the upcoming reminder to be listed and deletable,
 * and the server's reminders record to end as [7002].
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RemindersTest extends HomeTest {

    /** Books reminders on the stand-in, as the EPG of an earlier session did: one upcoming, one past. */
    private void bookEarlier(HomeActivity home) throws Exception {
        // The upcoming reminder starts one hour ahead (3600000 ms) and the other started two hours
        // ago.
        long now = System.currentTimeMillis();
        AppRun.server("/appserver/rest/" + home.getSessionId() + "/ltv/reminders", "{\"Reminder\":["
                + reminder(7001, "Late Review", now + 3600000) + "," + reminder(7002, "Morning Briefing", now - 7200000) + "]}");
    }

    /**
     * Builds one BOOKED reminder on channel 101, News 24, lasting 30 minutes (1800000 ms) from
     * start.
     */
    private static String reminder(long channelProgramId, String name, long start) {
        return "{\"state\":\"BOOKED\",\"serviceAssetid\":101,\"servicename\":\"News 24\",\"channelprogramid\":" + channelProgramId
                + ",\"programid\":6,\"name\":\"" + name + "\",\"startTime\":" + start + ",\"endTime\":" + (start + 1800000) + "}";
    }

    private void listAndDelete() {
        assertTrue(run.await(() -> run.screenTexts().containsAll(List.of("Late Review", "News 24")), 20000));
        assertFalse(run.screenTexts().contains("Morning Briefing"));
        ArrayList<View> delete = new ArrayList<>();
        // Delete controls are found by content description, and exactly one must exist, the one
        // for the upcoming reminder.
        run.view("reminders_events").findViewsWithText(delete, "Delete reminder", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, delete.size());
        tap(delete.get(0));
        assertTrue(run.screenTexts().contains("No reminders"));
        // After the delete, the server's record for reminders must read [7002], the id of the past
        // booking.
        assertTrue(run.await(() -> recorded("reminders").equals("[7002]"), 20000));
    }

    @Test
    public void listsUpcomingAndDeletes() throws Exception {
        signIn();
        bookEarlier(home);
        // Four seconds of simulated time let the start-up reminder fetch run.
        run.advance(Duration.ofSeconds(4));
        assertTrue(run.await(() -> home.remindersArray.length() > 0, 20000)); // the start-up fetch has come back
        drawer(4);
        listAndDelete();
    }

    @Test
    public void listsFromServerBeforeStartupFetch() throws Exception {
        signIn();
        bookEarlier(home);
        // Opening the page at once shows that the list is fetched from the server without waiting
        // for the start-up fetch.
        drawer(4);
        listAndDelete();
    }

    @Test
    public void failedOrLeftFetchIsMadeAgain() throws Exception {
        signIn();
        bookEarlier(home);
        run.unreached(() -> run.advance(Duration.ofSeconds(4))); // the start-up fetch fails
        // The page is first opened while the server is out of reach and then left before a reply,
        // and the third opening must still list the reminders.
        openUnreached(4, "reminders_loading", "no_reminders_found");
        leaveBeforeReply(4);
        drawer(4);
        listAndDelete();
    }
}
