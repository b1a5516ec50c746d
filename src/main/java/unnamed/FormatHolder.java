/*
 * Mutable holder that pairs a Format with a DRM session. clear sets both to null so the holder can
 * be reused.
 */
package unnamed;

import com.google.android.exoplayer2.Format;

public final class FormatHolder {
    public com.google.android.exoplayer2.drm.j drmSession;
    public Format format;

    public void clear() {
        this.drmSession = null;
        this.format = null;
    }
}
