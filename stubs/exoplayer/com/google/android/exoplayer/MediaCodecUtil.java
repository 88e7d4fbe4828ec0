// Stand-in for the ExoPlayer library (no decoding): holds the decoder query error type only.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static final class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
