package unnamed;

/** What the cutter's range views drive on its preview player (PreviewPlayer). */
public interface PlaybackControl {
    void play();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    void seekTo(int position, boolean force);

    /** A touch on the range started; the player may pause (see AudioCutterWrapper). */
    void setStopped(boolean stopped);

    /** A touch ended; a position outside the playable range is moved back into it. */
    void checkPlaybackRange();

    void onStartOffsetChanged(int startOffset);

    void onEndOffsetChanged(int endOffset);

    void onPositionChanged(long positionMicros);
}
