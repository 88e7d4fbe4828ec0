package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the player for a Smooth Streaming stream, with the licence callback for its DRM.
 * The player neither fetches nor decodes, so the context and user agent go unused.
 */
public class SmoothStreamingRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;
    private final MediaDrmCallback drmCallback;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
            MediaDrmCallback drmCallback) {
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onStream(Uri.parse(url), drmCallback);
    }
}
