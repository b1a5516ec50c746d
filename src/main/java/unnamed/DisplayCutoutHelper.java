/*
 * Writes the caller's mode into layoutInDisplayCutoutMode; the window sees it only once those
 * params are applied.
 */
package unnamed;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
  public static void setLayoutInDisplayCutoutMode(
      WindowManager.LayoutParams layoutParams, int mode) {
    layoutParams.layoutInDisplayCutoutMode = mode;
  }
}
