/*
 * Carries a retryable flag and an integer error code on an IOException; createRetryable and
 * createRetryableBase mark the failure retryable with code 1 or 0 and keep the cause, while
 * createNonRetryable uses code 1 and no cause.
 */
package unnamed;

import java.io.IOException;

public class TrackLoadException extends IOException {
    public final boolean retryable;
    public final int errorCode;

    protected TrackLoadException(String message, Throwable cause, boolean retryable, int errorCode) {
        super(message, cause);
        this.retryable = retryable;
        this.errorCode = errorCode;
    }

    public static TrackLoadException createRetryable(String message, Throwable cause) {
        return new TrackLoadException(message, cause, true, 1);
    }

    public static TrackLoadException createRetryableBase(String message, Throwable cause) {
        return new TrackLoadException(message, cause, true, 0);
    }

    public static TrackLoadException createNonRetryable(String message) {
        return new TrackLoadException(message, null, false, 1);
    }

}
