package unnamed;

/**
 * Schedules, checks and cancels Request work. cancel reports its outcome as a boolean.
 */
public interface WorkController {

    void schedule(Request request);

    boolean isScheduled(Request request);

    boolean isBusy();

    boolean cancel(Request request);

}
