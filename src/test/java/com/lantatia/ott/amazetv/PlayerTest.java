/*
 * Plays channels and movies on the signed-in home screen and checks the player controls, state
 * logging, the surface handoff, and how playback errors surface. playing() reads the activity's
 * private player by reflection, so it needs playback to have been started first. icon reads the
 * drawable resource a control's background was created from, which is how play and pause are told
 * apart. Channel and movie choices go through HomeTest helpers such as tapInRows, showMovies and
 * drawer.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.lantatia.ott.player.DemoPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayerTest extends HomeTest {

    private boolean playing() {
        DemoPlayer player = ReflectionHelpers.getField(home, "player");
        return player.getPlayerControl().isPlaying();
    }

    private int icon(String id) {
        // getCreatedFromResId returns the resource id the background drawable was loaded from,
        // which is compared against R.drawable values.
        return shadowOf(run.view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pauseVolumeBrightnessAndChannelStrip() throws Exception {
        signIn();
        run.tap("play_imageView");
        assertTrue(playing());
        // Tapping the video area shows the full-screen controls, and the pause icon shows while
        // playing.
        run.tap("videoParent");
        assertEquals(View.VISIBLE, run.view("fullscreen_play_pause").getVisibility());
        assertEquals(R.drawable.pause, icon("videoControl"));

        run.tap("videoControl");
        assertFalse(playing());
        assertEquals(R.drawable.play, icon("videoControl"));
        run.tap("videoControl");
        assertTrue(playing());
        assertEquals(R.drawable.pause, icon("videoControl"));

        run.tap("change_channel");
        assertEquals(View.VISIBLE, run.view("fullScreenChList").getVisibility());
        run.tap("volume");
        // Opening the volume control closes the channel strip.
        assertEquals(View.GONE, run.view("fullScreenChList").getVisibility());

        // WRITE_SETTINGS is granted so the brightness change can be written to system settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        run.tap("brightness");
        SeekBar bar = run.view("brighntess_seekBar");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The listener is driven by hand around setProgress to copy a user drag. After the drag
        // stops, progress 200 appears as SCREEN_BRIGHTNESS 200, and the bar hides 2 seconds later.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(200);
        listener.onStopTrackingTouch(bar);
        assertEquals(200, Settings.System.getInt(home.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        run.advance(Duration.ofSeconds(2));
        assertEquals(View.GONE, bar.getVisibility());

        run.tap("videoParent");
        run.tap("change_channel");
        // Channel 104 gets another profile before its strip entry is clicked. The entry's view id
        // equals its service asset id, 104.
        addOtherProfile(home.getChannelList(), "serviceassetid", 104, "streamProfile");
        run.view("fullScreenChList").findViewById(104).performClick();
        run.settle();
        assertEquals(104, home.getCurServiceAssetId());
        assertTrue(home.getPlaybackUrl().endsWith("/streams/kids/live.mp4"));
        assertTrue(playing());
    }

    @Test
    public void stateChangesReachHome() {
        signIn();
        run.tap("play_imageView");
        // Collects the messages logged under "Player State" in order. Starting playback logs four
        // transitions, from preparing to ready.
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Player State")) {
            states.add(item.msg);
        }
        assertEquals(Arrays.asList("playWhenReady=false, playbackState=preparing", "playWhenReady=true, playbackState=preparing",
                "playWhenReady=true, playbackState=buffering", "playWhenReady=true, playbackState=ready"), states);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) run.view("surface_view").getBackground()).getColor());
        run.tap("videoControl");
        // Pausing adds a fifth entry, at index 4, with playWhenReady false and the state still
        // ready.
        assertEquals("playWhenReady=false, playbackState=ready", ShadowLog.getLogsForTag("Player State").get(4).msg);
    }

    @Test
    public void surfaceReachesPlayer() {
        signIn();
        run.tap("play_imageView");
        DemoPlayer player = ReflectionHelpers.getField(home, "player");
        // The proxy returns this one Surface for every holder method, so whichever accessor the
        // activity calls yields it.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> surface);
        // The home activity must be the only callback registered on the surface view's holder.
        assertEquals(Collections.singleton(home),
                shadowOf((SurfaceView) run.view("surface_view")).getFakeSurfaceHolder().getCallbacks());
        home.surfaceCreated(holder);
        assertSame(surface, ReflectionHelpers.getField(player, "surface"));
        home.surfaceDestroyed(holder);
        assertNull(ReflectionHelpers.getField(player, "surface"));
    }

    @Test
    public void errorsAsHomeMeetsThem() {
        signIn();
        tapInRows(102);
        run.tap("play_imageView");
        assertTrue(run.await(this::playing, 20000));
        // amsReceived checks that one PLAYSTART event with id 102 was received.
        assertTrue(amsReceived(1, "PLAYSTART", "102"));
        run.tap("videoParent");
        run.tap("videoControl");
        assertFalse(playing());
        // Pausing by hand must not raise a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        run.settle();
        tapInRows(104);
        run.tap("play_imageView");
        home.onBackPressed();
        run.settle();

        showMovies();
        tap(run.view("vod_movies").findViewById(203));
        run.tap("movie_image");
        // Movie 203 plays from an .mpd manifest and fails with the unknown-DRM error toast,
        // leaving nothing playing.
        assertTrue(home.getPlaybackUrl().endsWith("/streams/vod/laughtrack/manifest.mpd"));
        assertTrue(run.await(() -> home.getString(R.string.error_drm_unknown).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(playing());
        home.onBackPressed();
        run.settle();

        // Toasts are reset so that the next check sees only toasts raised afterwards.
        ShadowToast.reset();
        home.preparePlayer(true, "rtsp://stream.example/live.m3u8");
        run.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(playing());
        // A null URL shows a dialog, whereas the rtsp URL above fails with neither a toast nor
        // playback.
        home.preparePlayer(true, null);
        assertEquals("Streaming not available currently", AppRun.dialogMessage());
    }
}
