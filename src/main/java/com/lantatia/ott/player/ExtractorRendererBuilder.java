package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the player for a plain media file (mp4 and the like).
 * The player neither fetches nor decodes, so the context and user agent go unused.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onStream(uri, null);
    }
}
