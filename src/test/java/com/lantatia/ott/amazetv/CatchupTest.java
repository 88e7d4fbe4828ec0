/*
 * Drives the catch-up screen, drawer row 3, through genres, channel lists, dated video lists and
 * playback, and asserts which of its three stacked views is visible after each back press. A
 * second test makes the genre fetch and a video fetch fail once through run.unreached, then checks
 * that the next try fetches again. Each test starts with HomeTest's signIn, and run.await waits up
 * to the given number of milliseconds.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class CatchupTest extends HomeTest {

    @Test
    public void channelsEventsVideosAndPlay() {
        signIn();
        drawer(3);
        // The wait passes once all three genre names are on screen, in any order.
        assertTrue(run.await(() -> run.screenTexts().containsAll(List.of("News 24", "Kids Fun", "Music Hits")), 20000));

        // Tapping the view tagged 106_601 must yield the no-videos toast instead of a video list.
        tap(run.view("catchup_genres").findViewWithTag("106_601"));
        assertTrue(run.await(() -> home.getString(R.string.no_catchup_videos).equals(ShadowToast.getTextOfLatestToast()), 20000));

        tap(run.view("catchup_genres").findViewWithTag("101"));
        assertTrue(run.await(() -> run.view("catchup_more_genres").findViewWithTag("101_304") != null, 5000));
        // subList(1, 6) skips the first collected text and checks the next five in order: the
        // channel name, then four event titles.
        assertEquals(List.of("News 24", "Morning Briefing", "Talk of the Town", "Evening Special", "Late Review"),
                AppRun.texts(run.view("catchup_more_genres"), new ArrayList<>(), false).subList(1, 6));

        tap(run.view("catchup_more_genres").findViewWithTag("101_304"));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd MMM");
        // The expected dates are two and four days before today, formatted like "05 Mar", so the
        // assertion follows the day the test runs; the list also leads with "Back" and the channel
        // name.
        assertTrue(run.await(() -> AppRun.texts(run.view("catchupVideos"), new ArrayList<>(), false).equals(List.of("Back", "News 24",
                LocalDate.now().minusDays(2).format(day), LocalDate.now().minusDays(4).format(day))), 20000));

        // Tapping the first row starts landscape playback, and its URL path carries 101 and 304
        // from the tapped tags.
        tap(((ViewGroup) run.view("catchupVideosList")).getChildAt(0));
        assertTrue(home.isLandscape && home.videoPlaying);
        assertTrue(home.getPlaybackUrl().endsWith("/streams/catchup/101/304/2.mp4"));
        // The video list must be the last child of its parent frame, which draws it above its
        // siblings.
        ViewGroup frame = (ViewGroup) run.view("catchupVideos").getParent();
        assertSame(run.view("catchupVideos"), frame.getChildAt(frame.getChildCount() - 1));

        // The first back press leaves playback, and settle runs the posted work before the second
        // press closes the video list and shows the channel list again.
        home.onBackPressed();
        run.settle();
        home.onBackPressed();
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(run.view("catchup_more_genres").getVisibility(),
                run.view("catchupVideos").getVisibility()));
        // A third press returns to the genre scroll and hides both deeper views.
        home.onBackPressed();
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), List.of(run.view("catchup_genres_scroll").getVisibility(),
                run.view("catchup_more_genres").getVisibility(), run.view("catchupVideos").getVisibility()));

        tap(run.view("catchup_genres").findViewWithTag("101"));
        tap(run.view("catchup_more_genres").findViewWithTag("101_304")); // its videos are kept from the first time
        assertTrue(run.await(() -> run.view("catchupVideos").getVisibility() == View.VISIBLE, 5000));
        // The on-screen back view must leave the same state as a back press from the video list.
        tap(run.view("catchup__video_back"));
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(run.view("catchup_more_genres").getVisibility(),
                run.view("catchupVideos").getVisibility()));
    }

    @Test
    public void failedFetchesAreMadeAgain() {
        signIn();
        // The first catch-up fetch fails while the server is unreachable; leaving with drawer row
        // 0 and returning must fetch again and show the genres.
        run.unreached(() -> drawer(3));
        drawer(0);
        drawer(3);
        assertTrue(run.await(() -> run.screenTexts().containsAll(List.of("News 24", "Kids Fun", "Music Hits")), 20000));

        // Likewise for a channel's videos: the failed tap must not stop the next tap from opening
        // the video list.
        run.unreached(() -> tap(run.view("catchup_genres").findViewWithTag("101_301")));
        tap(run.view("catchup_genres").findViewWithTag("101_301"));
        assertTrue(run.await(() -> run.view("catchupVideos").getVisibility() == View.VISIBLE, 20000));
    }
}
