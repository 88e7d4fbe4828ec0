// Stand-in for the ExoPlayer library (no decoding): holds the decoder start-up error type only.
package com.google.android.exoplayer;

public final class MediaCodecTrackRenderer {

    private MediaCodecTrackRenderer() {
    }

    public static final class DecoderInitializationException extends Exception {

        /** The decoder that failed to start, or null when none was found. */
        public final String decoderName;

        public DecoderInitializationException(String decoderName, Throwable cause) {
            super(cause);
            this.decoderName = decoderName;
        }
    }
}
