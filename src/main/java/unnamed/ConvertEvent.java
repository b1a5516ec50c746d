package unnamed;

/** Progress or result of one queued task, as TaskManager reports it to the task screens. */
public class ConvertEvent {
    /** Id of the task's bean (its date added). */
    public final long mediaId;
    public final String path;
    public final String outputPath;
    /** Percent done, 0..100. */
    public final int progress;

    public ConvertEvent(long mediaId, String path, String outputPath, int progress) {
        this.mediaId = mediaId;
        this.path = path;
        this.outputPath = outputPath;
        this.progress = progress;
    }
}
