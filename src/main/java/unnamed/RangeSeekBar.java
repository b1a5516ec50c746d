package unnamed;

/** What the cutter drives on its range seek bar (MyRangeSeekBarNew). */
public interface RangeSeekBar {
    void setPlayerState(boolean playing);

    int getLeftMargin();

    void setOnSeekBarChangeListener(OnSeekBarChangeListener listener);

    void setLeftProgress(float progress);

    void setRightProgress(float progress);

    void destroy();

    /**
     * Moves the playhead to the given time with its label; a non-zero progress is used as is.
     * Returns the playhead x in view coordinates.
     */
    int setPlayheadTime(long timeMs, String label, float progress);
}
