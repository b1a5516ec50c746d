package unnamed;

/** Told by TaskManager about the progress and result of each task. */
public interface ConvertProgressListener {
    void onConvertUpdate(ConvertEvent event);

    /** A task's output file is complete. */
    void onItemConverted(ConvertEvent event);

    /** A task ended; error is 0 on success, else the helper's error code. */
    void onConvertResult(ConvertEvent event, boolean success, int error);
}
