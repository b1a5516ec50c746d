/*
 * Exposes a stored long preference as a saved time, returning 0 when none is stored.
 */
package unnamed;

import android.app.Activity;

public class ReviewPrompt {

    private static String prefKey = "GvfRd81x";

    public boolean isReady() {
        throw null;
    }

    public static long getStoredTime() {
        return PrefValues.getLong(prefKey, 0L);
    }

    public void show(final Activity activity, final ReviewCallback listener) {
        throw null;
    }
}
