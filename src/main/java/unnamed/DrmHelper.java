/*
 * Offers a deprecated static DRM session hook whose body ignores all three arguments.
 */
package unnamed;

public final class DrmHelper {

  // Intentionally does nothing.
  @Deprecated
  public static void prepareSession(
      com.google.android.exoplayer2.drm.k drmSession,
      int drmDisabledFlag,
      m61.a selectionFlags) {
  }
}
