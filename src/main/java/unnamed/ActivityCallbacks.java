package unnamed;

/** What the cutter's player and seek bar report to the cutter screen. */
public interface ActivityCallbacks {
    /** Play position in ms while playing or after a seek. */
    void onProgressChanged(long time);

    /** Preview started (true) or stopped (false). */
    void onPlaybackChanged(boolean playing);
}
