package unnamed;

import android.app.Activity;

/** Counts app launches (splash shows) and keeps the time of the first and the latest one. */
public class LaunchTracker {

    private static final String KEY_COUNT = "launch_count";
    private static final String KEY_FIRST = "launch_first_time";
    private static final String KEY_LAST = "launch_last_time";

    public static void onLaunch(Activity activity) {
        long now = System.currentTimeMillis();
        Prefs.putInt(KEY_COUNT, Prefs.getInt(KEY_COUNT, 0) + 1);
        if (Prefs.getLong(KEY_FIRST, 0L) == 0L) {
            Prefs.putLong(KEY_FIRST, now);
        }
        Prefs.putLong(KEY_LAST, now);
    }
}
