package unnamed;

import android.os.Looper;

import com.google.android.exoplayer2.Format;

/** No-op defaults for a {@code com.google.android.exoplayer2.drm.l}. */
public final class DrmSessionHelper {

  /** Does nothing. */
  public static void setUpDrmSessionManager(com.google.android.exoplayer2.drm.l manager) {}

  /** Does nothing. */
  public static void releaseDrmSessionManager(com.google.android.exoplayer2.drm.l manager) {}

  /** Reads the {@code a} field of {@code l.b} through a typed null reference. */
  public static com.google.android.exoplayer2.drm.l.b acquireSession(
      com.google.android.exoplayer2.drm.l manager, Looper looper,
      com.google.android.exoplayer2.drm.k.a dispatcher, Format format) {
    return ((com.google.android.exoplayer2.drm.l.b) null).a;
  }
}
