// Stand-in for the ExoPlayer library (no decoding): the error a failed playback reports.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
