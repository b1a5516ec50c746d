/*
 * Static int flag helpers: combine ORs up to three flag sets (the one-argument form ORs with
 * zeros, so it returns its input), and the mask methods keep only bits 0–2 (mask 7), bits 3–4
 * (0x18) or bit 5 (0x20).
 */
package unnamed;

import android.annotation.SuppressLint;

public final class BitMasks {

  public static int combine(int flags) {
    return combine(flags, 0, 0);
  }

  @SuppressLint("WrongConstant")
  public static int combine(int lowFlags, int midFlags, int highFlags) {
    return lowFlags | midFlags | highFlags;
  }

  @SuppressLint("WrongConstant")
  public static int maskBits3And4(int flags) {
    return flags & 0x18;
  }

  @SuppressLint("WrongConstant")
  public static int maskLowBits(int flags) {
    return flags & 7;
  }

  @SuppressLint("WrongConstant")
  public static int maskBit5(int flags) {
    return flags & 0x20;
  }
}
