/*
 * Schedules events off the caller's thread: schedule hands the work to the Executor, which looks
 * up the named backend, lets it decorate the event, then persists it and schedules an upload
 * inside the guard. The callback gets null on success or the exception on failure.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

public class EventScheduler implements Repository {
    private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());

    private final Executor executor;
    private final BackendDirectory registry;
    private final UploadScheduler uploader;
    private final EventDatabase eventStore;
    private final CriticalSectionGuard guard;

    @Inject
    public EventScheduler(
            Executor executor,
            BackendDirectory registry,
            UploadScheduler uploader,
            EventDatabase eventStore,
            CriticalSectionGuard guard) {
        this.executor = executor;
        this.registry = registry;
        this.uploader = uploader;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(
            RequestService request,
            PlaybackConfig eventInternal,
            ResponseCallback callback) {
        // Returns at once; the callback fires later on whatever thread the executor uses.
        executor.execute(() -> scheduleEvent(request, callback, eventInternal));
    }

    private void scheduleEvent(
            RequestService request,
            ResponseCallback callback,
            PlaybackConfig requestInternal) {
        try {
            EventBackend backend = registry.get(request.getBackendName());
            // An unregistered backend name is reported through the callback as an
            // IllegalArgumentException, and nothing is persisted.
            if (backend == null) {
                String errorMsg =
                        String.format(
                                "Transport backend '%s' is not registered", request.getBackendName());
                LOGGER.warning(errorMsg);
                callback.onScheduled(new IllegalArgumentException(errorMsg));
                return;
            }

            PlaybackConfig dbEvent = backend.decorate(requestInternal);

            // Persisting and scheduling run together as one guarded unit, and the decorated event
            // is what gets stored, not the one passed in.
            guard.runGuarded(() -> persistAndSchedule(request, dbEvent));

            callback.onScheduled(null);
        } catch (Exception e) {
            LOGGER.warning("Error scheduling event " + e.getMessage());
            callback.onScheduled(e);
        }
    }

    private Object persistAndSchedule(RequestService request, PlaybackConfig dbEvent) {
        // The event is stored before its upload is scheduled; the null return only gives the
        // guarded lambda a result, which the caller ignores.
        eventStore.persist(request, dbEvent);
        uploader.schedule(request, 1);
        return null;
    }
}
