/*
 * Exercises the Live TV home: the category rows and their More buttons, a category's channel grid,
 * the poster for a tapped channel, full-screen play with its AMS start and stop messages, and how
 * setChannelList picks the current channel. In the rows, a channel's view id is its service asset
 * id and a More button's view id is its category id, which tapInRows looks up.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class LiveTvTest extends HomeTest {

    @Test
    public void rowsGridPosterAndPlay() throws Exception {
        signIn();
        // After the Home title, each category name must be followed by its More button.
        assertEquals(Arrays.asList("Home", "News", "More", "Sports", "More", "Kids", "More", "Entertainment", "More"),
                run.screenTexts());
        assertEquals(View.GONE, run.view("livetv_loading").getVisibility());

        // Id 4 is the Entertainment category's More, which opens a grid of three channels.
        tapInRows(4);
        assertEquals("Entertainment", ((TextView) run.view("chGridCatName")).getText().toString());
        assertEquals(3, ((GridView) run.view("chGridview")).getAdapter().getCount());
        // A Backup profile is appended to channel 105 first, and playback must still use its
        // moviemax live stream.
        addOtherProfile(home.getChannelList(), "serviceassetid", 105, "streamProfile");
        tap(run.view("chGridview").findViewById(105));
        assertTrue(home.getPlaybackUrl().endsWith("/streams/moviemax/live"));
        home.onBackPressed();
        assertEquals(View.GONE, run.view("chGridLayout").getVisibility());

        ImageView poster = run.view("full_imageView");
        // The new poster arrives later, so the wait advances time in 200 ms steps until the
        // drawable differs from the one held before the tap.
        Drawable before = poster.getDrawable();
        tapInRows(104);
        assertTrue(home.channelImgUrl.endsWith("/images/e0a020.png"));
        assertTrue(run.await(() -> {
            run.advance(Duration.ofMillis(200));
            return poster.getDrawable() != before;
        }, 20000));
        assertEquals(View.VISIBLE, poster.getVisibility());

        run.tap("play_imageView");
        assertEquals(View.VISIBLE, run.view("video_frame").getVisibility());
        assertFalse(home.getSupportActionBar().isShowing());
        // PLAYSTART and PLAYSTOP both carry the channel's service id, 104, as their subject.
        assertTrue(amsReceived(1, "PLAYSTART", "104"));
        home.onBackPressed();
        run.settle();
        assertEquals(View.GONE, run.view("video_frame").getVisibility());
        assertEquals(View.VISIBLE, run.view("play_imageView").getVisibility());
        assertTrue(home.getSupportActionBar().isShowing());
        assertTrue(amsReceived(1, "PLAYSTOP", "104"));
        // Going to Movies and back to Home must restore channel 104 and its poster URL.
        drawer(2);
        drawer(0);
        assertTrue(run.await(() -> home.getCurServiceAssetId() == 104 && home.channelImgUrl.endsWith("/images/e0a020.png"), 20000));
    }

    @Test
    public void channelListTakesDefaultOrFirstAndStopsAVanishedChannel() throws Exception {
        signIn();
        JSONArray all = home.getChannelList();
        // The rebuilt list runs in reverse and lacks 104, so its first entry is 106 and a default
        // of 104 cannot be found.
        JSONArray reversedWithoutKids = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getInt("serviceassetid") != 104) {
                reversedWithoutKids.put(all.get(i));
            }
        }
        tapInRows(104);
        run.tap("play_imageView");
        home.ltvInit = false;
        // With 104 playing and now absent, the unsubscribed dialog must appear, playback must
        // stop, and the current channel must become 101 with its news24 URL.
        home.setChannelList(reversedWithoutKids);
        run.settle();
        assertEquals("Current watching service has been unsubscribed, hence playback has been stopped.",
                AppRun.dialogMessage());
        assertFalse(home.videoPlaying);
        assertEquals(View.GONE, run.view("video_frame").getVisibility());
        assertEquals(101, home.getCurServiceAssetId());
        assertTrue(home.getPlaybackUrl().endsWith("/streams/news24/index.m3u8"));

        home.ltvInit = false;
        // With the default 104 missing from the list, the first entry, 106, is taken; with a
        // default of 0 and the full list, the first entry, 101, is taken.
        home.defaultServiceAssetId = 104;
        home.setChannelList(reversedWithoutKids);
        assertEquals(106, home.getCurServiceAssetId());
        home.ltvInit = false;
        home.defaultServiceAssetId = 0;
        home.setChannelList(all);
        assertEquals(101, home.getCurServiceAssetId());
    }
}
