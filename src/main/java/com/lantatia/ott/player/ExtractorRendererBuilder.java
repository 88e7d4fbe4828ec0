package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the player for a plain media file (mp4 and the like).
 */
public class ExtractorRendererBuilder extends StreamRendererBuilder {

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        super(uri, null);
    }
}
