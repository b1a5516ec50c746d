package unnamed;

/** EventBus event: a split part finished (or failed), so the split result list is reloaded. */
public class SplitListUpdatedEvent {
    /** The output file of the finished part. */
    public final String path;

    public SplitListUpdatedEvent(String path) {
        this.path = path;
    }
}
