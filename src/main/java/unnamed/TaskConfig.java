/*
 * Per-task settings: an executor defaulting to one cached thread pool shared by every instance, a
 * listener list, five switches that start true, and started, prepared and released flags that
 * start false.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskConfig {
    /**
     * Default Executor.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Executor
     */
    ExecutorService executor;
    List<TaskListener> listeners;
    boolean allowSeek = true;
    boolean allowBuffering = true;
    boolean allowOverlay = true;
    boolean allowRelease = true;
    boolean allowRetry = true;

    boolean started;
    boolean prepared;
    boolean released;

    /**
     * Creates Config.
     */
    TaskConfig() {
        this.executor = DEFAULT_EXECUTOR;
    }
}
