package unnamed;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within 500 ms of the previous accepted one counts as fast.
 */
public class ClickGuard {
    private static long lastClick;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
