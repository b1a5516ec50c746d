package unnamed;

/**
 * What the mixer's timeline (AudioMixManager) asks of each clip player. Positions are timeline
 * milliseconds.
 */
public interface PlayerControls {
    /** Back to the timeline start; with resume the player starts again once it has seeked. */
    void resetToStart(boolean resume);

    /** Play/pause toggle at the current timeline position. */
    void refresh();

    /** The timeline scroll was released: seek to the current position. */
    void onDragFinish();

    /** The timeline is being dragged to position: stop playing there. */
    void onManagerProgressChanged(int position);

    /** Playback reached position on the timeline: start when this clip's window begins. */
    void onManagerSeek(int position);
}
