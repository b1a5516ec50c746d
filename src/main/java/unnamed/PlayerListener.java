package unnamed;

/**
 * Callbacks from the mixer's clip players (AudioPlayer) and the gap player (GapPlayer) to the
 * timeline. Positions are timeline milliseconds.
 */
public interface PlayerListener {
    /** A clip finished at timeline position duration. */
    void onPlayCompletion(int duration);

    /** Playback advanced to seekTime; the second value is the reporting player's index. */
    void onPlayerSeekScroll(int seekTime, int duration);

    /** A clip player started or stopped. */
    void onPlayingStateChanged(boolean isPlaying);

    /** The gap player (silence between clips) started or stopped. */
    void onFakePlayingChanged(boolean isPlaying);
}
