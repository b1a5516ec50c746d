package unnamed;

/**
 * What an output task (OutputTaskHelper) reports to the screen that started it: progress text,
 * status and name changes, messages (a path to set as contact ringtone), cover changes and when
 * the list needs a refresh.
 */
public interface OutputListener {
    void onProgressUpdate(int strId);

    void hideProgress();

    void onRefresh();

    void onStatusCodeChanged(byte status, int statusCode);

    void onNameStatusChanged(String name, byte status);

    void onMessage(String message);

    /** The output needs write access to a storage volume (SD card tree grant). */
    void onStatusChanged(byte status);

    void onCoverPathChanged(String path);
}
