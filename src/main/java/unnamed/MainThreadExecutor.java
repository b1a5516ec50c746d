package unnamed;

import android.os.Handler;

import androidx.core.util.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Creates executors that post work to a {@link Handler}.
 */
public final class MainThreadExecutor {

    /**
     * Returns an executor that wraps the provided {@link Handler}. A runnable queued for
     * execution on the executor is posted to the wrapped handler. If the handler does not
     * accept it, execute throws {@link java.util.concurrent.RejectedExecutionException}.
     *
     * @param eventHandler {@link Handler} to which work should be enqueued.
     */
    public static Executor fromHandler(Handler eventHandler) {
        return new HandlerExecutor(eventHandler);
    }

    private static class HandlerExecutor implements Executor {
        private final Handler handler;

        HandlerExecutor(Handler handler) {
            // A null handler is rejected when the executor is built, not on the first execute.
            this.handler = Preconditions.checkNotNull(handler);
        }

        @Override
        public void execute(Runnable runnable) {
            // Handler.post returns false when its looper is exiting; the runnable is then dropped,
            // so the failure is reported as the Executor contract's rejection.
            if (!handler.post(Preconditions.checkNotNull(runnable))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }
}
