package unnamed;

/**
 * What the mixer's timeline (AudioMixManager) reports to its screen.
 */
public interface MixCallback {
    /** Latest clip end in milliseconds, i.e. the length of the mix. */
    void setMaxDuration(int duration);

    /** Number of clips on the timeline after an add or a remove. */
    void onClipCountChanged(int count);

    /** true once the deepest zoom is reached, false when back at the base zoom. */
    void setZoomLimit(boolean limit);

    /** Something is playing (true) or everything has stopped (false). */
    void onActiveChanged(boolean playing);

    /** Volume of the newly selected clip, 0..1. */
    void onVolumeChanged(float volume);
}
