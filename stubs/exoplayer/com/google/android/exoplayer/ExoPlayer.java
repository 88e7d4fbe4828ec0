// Stand-in for the ExoPlayer library (no decoding): the player keeps its playback state,
// play/pause and position (advancing with elapsed time while it plays) and reports state
// changes to its listeners on the main thread.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    // Position at clockStartMs (SystemClock.elapsedRealtime) when the state last changed.
    private long positionMs;
    private long clockStartMs;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Goes through preparing and buffering to ready, one main-thread message each. */
    public void prepare() {
        handler.removeCallbacksAndMessages(null);
        update(STATE_PREPARING, playWhenReady);
        handler.post(new Runnable() {
            @Override
            public void run() {
                update(STATE_BUFFERING, playWhenReady);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                update(STATE_READY, playWhenReady);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playbackState, playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        clockStartMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - clockStartMs;
        }
        return positionMs;
    }

    /** Nothing is decoded, so the duration is never known. */
    public long getDuration() {
        return UNKNOWN_TIME;
    }

    public void release() {
        listeners.clear();
        update(STATE_IDLE, false);
        handler.removeCallbacksAndMessages(null);
    }

    private void update(final int playbackState, final boolean playWhenReady) {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        if (playbackState == this.playbackState && playWhenReady == this.playWhenReady) {
            return;
        }
        this.playbackState = playbackState;
        this.playWhenReady = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
