package com.lantatia.ott.player;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Builds the player for a DASH stream. Its licence callback is asked for keys only when the
 * stream's manifest declares content protection.
 */
public class DashRendererBuilder extends StreamRendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(Uri.parse(url), drmCallback);
    }

    /** Reads the manifest off the main thread, then hands the stream on. */
    @Override
    public void buildRenderers(final DemoPlayer player) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean isProtected = declaresProtection();
                player.onStreamLoaded(uri, Boolean.FALSE.equals(isProtected) ? null : drmCallback);
            }
        }).start();
    }

    /** Whether the manifest declares content protection, or null when the stream is no manifest. */
    private Boolean declaresProtection() {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            if (parser.nextTag() != XmlPullParser.START_TAG || !"MPD".equals(parser.getName())) {
                return null;
            }
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ContentProtection".equals(parser.getName())) {
                    return true;
                }
            }
            return false;
        } catch (IOException | XmlPullParserException e) {
            return null;
        }
    }
}
