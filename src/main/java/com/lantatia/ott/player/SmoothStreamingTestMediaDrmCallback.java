package com.lantatia.ott.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Licence callback for the Smooth Streaming test content: its key requests need no content id.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    @Override
    public boolean canRequestKeys() {
        return true;
    }
}
