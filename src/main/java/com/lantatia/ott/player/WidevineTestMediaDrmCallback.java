package com.lantatia.ott.player;

import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Widevine licence callback: its key requests name the content and its provider.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    private final String contentId;
    private final String provider;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    @Override
    public boolean canRequestKeys() {
        return !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(provider);
    }
}
