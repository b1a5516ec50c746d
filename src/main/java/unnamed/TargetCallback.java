package unnamed;

/**
 * Receives the loaded Copyable when loading completes for a target.
 */
public interface TargetCallback {
    void onLoaded(Copyable<?> view);
}
