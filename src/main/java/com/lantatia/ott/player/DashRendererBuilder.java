package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the player for a DASH stream, with the licence callback for its DRM.
 */
public class DashRendererBuilder extends StreamRendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(Uri.parse(url), drmCallback);
    }
}
