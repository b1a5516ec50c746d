package com.torsavia.videotomp3.edit.widget;

/** What the old cutter screen drives on its range seek bar (MyRangeSeekBar). */
public interface SeekBarApi {
    int getLeftMargin();

    void setLeftTimeText(String text);

    void setRightTimeText(String text);

    void setLeftProgress(float progress);

    void setRightProgress(float progress);

    void setOnSeekBarChangeListener(OnSeekBarChangeListener listener);

    void setPlayerState(boolean playing);

    void destroy();
}
