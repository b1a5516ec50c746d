package com.torsavia.videotomp3.host;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * The host's side of the app's media session, which Robolectric leaves empty: keeps the metadata the
 * app publishes (what the lock screen and a headset's display show) and hands a headset's "next" to
 * the callback the app set. Use with {@code @Config(shadows = HostMediaSession.class)}.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {

    private static HostMediaSession latest;
    private MediaSession.Callback callback;
    private MediaMetadata metadata;

    /** The session the app set a callback on last, or null. */
    public static HostMediaSession latest() {
        return latest;
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
        latest = this;
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /** The title the app published last, or null. */
    public String title() {
        return metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
    }

    /** A headset's (or the lock screen's) "next". */
    public void skipToNext() {
        callback.onSkipToNext();
    }

    @Resetter
    public static void reset() {
        latest = null;
        ShadowMediaSession.reset();
    }
}
