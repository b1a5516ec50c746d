/*
 * Exception for a throttled fetch that carries a retry delay in milliseconds; the one-argument
 * constructor supplies a fixed message and passes the delay through.
 */
package unnamed;

public class FetchThrottledException extends FetchException {

    private final long retryAfterMillis;

    public FetchThrottledException(long retryAfterMillis) {
        this("Fetch was throttled.",retryAfterMillis);
    }

    public FetchThrottledException(
            String message, long retryAfterMillis) {
        super(message);
        this.retryAfterMillis = retryAfterMillis;
    }

    /**
     * Returns the delay given to the constructor, in milliseconds.
     */
    public long getRetryAfterMillis() {
        return retryAfterMillis;
    }

}
