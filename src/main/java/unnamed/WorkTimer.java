package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one pending timer and listener for each WorkSpecId. Both maps are read and written only
 * while holding lock.
 */
public class WorkTimer {
    private static final String TAG = Logger2.tagWithPrefix("WorkTimer");

    final Map<WorkSpecId, ProbedExtractor.TimerRunnable> timers = new HashMap<>();
    final Map<WorkSpecId, ProbedExtractor.TimeoutListener> callbacks = new HashMap<>();
    final Object lock;

    final Scheduler scheduler;

    public WorkTimer(Scheduler scheduler) {
        this.lock = new Object();
        this.scheduler = scheduler;
    }

    /**
     * Starts a timer for a {@link WorkSpecId} that runs after {@code duration} milliseconds
     * and stores the given listener for it.
     * <p>
     * If there was an existing timer for the {@code workSpecId}, it will be purged and replaced
     * with this timer.
     *
     * @param workSpecId The {@link WorkSpecId} to start the timer for
     * @param duration The delay in milliseconds before the timer runs
     * @param listener The {@link ProbedExtractor.TimeoutListener} stored for the
     *                 {@link WorkSpecId}
     */
    public void startTimer(WorkSpecId workSpecId,
                           long duration,
                           ProbedExtractor.TimeoutListener listener) {
        synchronized (lock) {
            Logger2.get().debug(TAG, "Starting timer for " + workSpecId);
            // Removing first keeps at most one timer and one listener for each id. stopTimer only
            // drops map entries. It does not unschedule the old runnable from scheduler.
            stopTimer(workSpecId);
            ProbedExtractor.TimerRunnable timer = new ProbedExtractor.TimerRunnable(this, workSpecId);
            timers.put(workSpecId, timer);
            callbacks.put(workSpecId, listener);
            scheduler.scheduleWithDelay(duration, timer);
        }
    }

    /**
     * Stops and removes a pending timer for the given {@code workSpecId}.
     *
     * @param workSpecId The {@link WorkSpecId} whose timer needs to be cancelled
     */
    public void stopTimer(WorkSpecId workSpecId) {
        synchronized (lock) {
            ProbedExtractor.TimerRunnable removed = timers.remove(workSpecId);
            if (removed != null) {
                Logger2.get().debug(TAG, "Stopping timer for " + workSpecId);
                // The listener is removed only when a timer entry existed for the id.
                callbacks.remove(workSpecId);
            }
        }
    }
}
