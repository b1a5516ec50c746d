package unnamed;

/** Told by TaskManager when the queue starts or stops running and when a task is removed. */
public interface ConvertStateListener {
    /** state 1 = a task runs, 0 = the queue is idle; changed when it differs from before. */
    void onConvertStateChangedOnUI(int state, boolean changed);

    void onAudioRemoved(long audioId, String path);
}
