/*
 * Wraps an ExoPlayer and reports its state changes and stream errors to registered listeners.
 * prepare asks the renderer builder for the stream. The builder answers through onStream on the
 * calling thread, or through onStreamLoaded from its own thread, which re-posts to the main
 * thread. onStream checks the uri's scheme and any licence callback, then prepares the player or
 * posts an error. playerControl maps MediaController calls onto the same player, and release drops
 * pending main-thread posts so a stream load that finishes later is ignored.
 */
package com.lantatia.ott.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the stream its renderer builder hands it and tells its listeners, on the main thread,
 * of each state change and error.
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /**
     * Hands a stream to the player.
     */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /**
     * Schemes are compared in lower case, so HTTPS passes, while rtsp or a uri with no scheme is
     * reported as an IOException.
     */
    private static final List<String> STREAM_SCHEMES = Arrays.asList("http", "https", "file", "asset");

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player = new ExoPlayer();
    /**
     * Posts to the main looper, so results from a builder's background thread reach listeners on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so each dispatch loop iterates a snapshot and a listener added meanwhile does
     * not disturb it.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            long duration = player.getDuration();
            // MediaController gets 0 while the player does not yet know the duration.
            return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
        }

        @Override
        public void seekTo(int timeMillis) {
            player.seekTo(timeMillis);
        }

        @Override
        public boolean isPlaying() {
            int state = player.getPlaybackState();
            return player.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
    private Surface surface;
    private boolean released;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Without this registration onPlayerStateChanged would never run, and listeners would hear
        // no state changes.
        player.addListener(this);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void blockingClearSurface() {
        surface = null;
    }

    public void prepare() {
        // The builder replies through onStream or onStreamLoaded, so nothing plays before that
        // reply.
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder with its stream and, for a protected one, its licence callback.
     */
    /* package */ void onStream(Uri uri, MediaDrmCallback drmCallback) {
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || !STREAM_SCHEMES.contains(scheme.toLowerCase(Locale.US))) {
            reportError(new IOException("Cannot open stream: " + uri));
        } else if (drmCallback != null && !drmCallback.canRequestKeys()) {
            reportError(new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR));
        } else {
            // A null callback means the stream is unprotected and needs no key check.
            player.prepare();
        }
    }

    /**
     * Called from the renderer builder's own thread: hands the stream on on the main thread,
     * unless the player has been released by then.
     */
    /* package */ void onStreamLoaded(final Uri uri, final MediaDrmCallback drmCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so a release between the load and this run drops the
                // stream.
                if (!released) {
                    onStream(uri, drmCallback);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void release() {
        released = true;
        // Removes queued stream hand-offs and error reports, so none of them runs after release.
        mainHandler.removeCallbacksAndMessages(null);
        surface = null;
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    private void reportError(final Exception e) {
        // Posted even from the main thread, so listeners hear of an error after onStream returns,
        // and a release before it runs cancels it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onError(e);
                }
            }
        });
    }
}
