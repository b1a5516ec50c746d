package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared background executors of the app.
 */
public class AppExecutors {
    /** Single thread for file reads and writes, so writes of one file never overlap. */
    public static final Executor diskExecutor = Executors.newSingleThreadExecutor();
    /** Network requests (config and ringtone downloads). */
    public static final Executor networkExecutor = Executors.newFixedThreadPool(3);
    /** Single thread for the ringtone config files. */
    public static final Executor fileExecutor = Executors.newSingleThreadExecutor();
}
