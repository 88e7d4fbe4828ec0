package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the player for an HLS stream.
 */
public class HlsRendererBuilder extends StreamRendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(Uri.parse(url), null);
    }
}
