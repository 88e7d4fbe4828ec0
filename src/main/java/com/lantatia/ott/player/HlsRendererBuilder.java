package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the player for an HLS stream.
 * The player neither fetches nor decodes, so the context and user agent go unused.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.url = url;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onStream(Uri.parse(url), null);
    }
}
