package com.lantatia.ott.player;

import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Hands its stream and, for a protected one, its licence callback to the player.
 * The player neither fetches nor decodes, so the builders need no context or user agent.
 */
abstract class StreamRendererBuilder implements DemoPlayer.RendererBuilder {

    final Uri uri;
    final MediaDrmCallback drmCallback;

    StreamRendererBuilder(Uri uri, MediaDrmCallback drmCallback) {
        this.uri = uri;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onStream(uri, drmCallback);
    }
}
