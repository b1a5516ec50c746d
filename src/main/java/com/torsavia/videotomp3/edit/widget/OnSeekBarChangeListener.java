package com.torsavia.videotomp3.edit.widget;

/**
 * Listener of the old range seek bar. touchMode is 1 for the left thumb, 2 for the right thumb and
 * 3 for the play position.
 */
public interface OnSeekBarChangeListener {
    void onProgressChanged(MyRangeSeekBar bar, int touchMode, float progress);

    void onStartTrackingTouch(MyRangeSeekBar bar, int touchMode);

    void onStopTrackingTouch(MyRangeSeekBar bar, int touchMode);

    /** Tells the owner that playback was paused or resumed by the bar. */
    void setPlaying(boolean playing);
}
