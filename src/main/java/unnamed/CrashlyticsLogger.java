/*
 * Tag-bound wrapper over android.util.Log with a shared DEFAULT instance; each level method checks
 * isLoggable before writing, and each one-argument overload passes a null Throwable.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.Nullable;

public class CrashlyticsLogger {
    static final CrashlyticsLogger DEFAULT = new CrashlyticsLogger("FirebaseCrashlytics");

    private final String tag;
    /**
     * Minimum level that is written without consulting Log.isLoggable; it is set only in the
     * constructor.
     */
    private int level;

    public CrashlyticsLogger(String tag) {
        this.tag = tag;
        level = Log.INFO;
    }

    public static CrashlyticsLogger getInstance() {
        return DEFAULT;
    }

    /**
     * A level passes when it is at or above the minimum, or when the platform's per-tag setting
     * enables it; with the INFO default, WARN and ERROR pass directly while DEBUG and VERBOSE
     * depend only on Log.isLoggable.
     */
    private boolean isLoggable(int logLevel) {
        return (level <= logLevel) || Log.isLoggable(tag, logLevel);
    }

    public void debug(@Nullable String msg) {
        debug(msg, null);
    }

    public void debug(@Nullable String msg, @Nullable Throwable tr) {
        // The level is checked, but nothing is written at this level.
        isLoggable(Log.DEBUG);
    }

    public void error(@Nullable String msg) {
        error(msg, null);
    }

    public void error(@Nullable String msg, @Nullable Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }

    public void info(@Nullable String msg) {
        info(msg, null);
    }

    public void info(@Nullable String msg, @Nullable Throwable tr) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, msg, tr);
        }
    }

    public void verbose(@Nullable String msg) {
        verbose(msg, null);
    }

    public void verbose(@Nullable String msg, @Nullable Throwable tr) {
        // The level is checked, but nothing is written at this level.
        isLoggable(Log.VERBOSE);
    }

    public void warning(@Nullable String msg) {
        warning(msg, null);
    }

    public void warning(@Nullable String msg, @Nullable Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg, tr);
        }
    }
}
