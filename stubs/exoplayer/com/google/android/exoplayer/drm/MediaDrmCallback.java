// Stand-in for the ExoPlayer library (no decoding): the licence callback a DRM stream needs;
// no DRM session is opened and no key request is sent.
package com.google.android.exoplayer.drm;

public interface MediaDrmCallback {

    /** Whether this callback has what its key requests need. */
    boolean canRequestKeys();
}
