/*
 * Reads and writes the app's default shared preferences, looked up again from the application
 * context on each call; every put goes through apply(), which changes the in-memory values at once
 * and saves them to disk in the background.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torsavia.videotomp3.application.MyApplication;

/** The app's settings store; the code calls it under the names Prefs, PrefStore and PrefValues. */
public class Prefs {

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    /**
     * Same as putInt(key, value) with the arguments swapped, for callers that pass the value
     * first.
     */
    public static void putInt(int value, String key) {
        putInt(key, value);
    }

    public static void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public static void putLong(long value, String key) {
        putLong(key, value);
    }

    public static void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    /** Stores value under key only when the key has no value yet. */
    public static void ensureLong(String key, long value) {
        // Checks contains() instead of comparing with a default, so an existing value, even 0, is
        // kept: ensureLong("k", 5) after putLong("k", 0) leaves 0.
        if (!getPreferences().contains(key)) {
            putLong(key, value);
        }
    }
}
