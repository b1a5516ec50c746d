package com.torsavia.videotomp3.bean;

/**
 * One part of a split file: its span in pixels on the split strip (startX..endX) and in
 * milliseconds of the source (startTime..endTime). A removed part is dropped when saving.
 */
public class SplitItem {
    public float startX;
    public float endX;
    public long startTime;
    public long endTime;
    public boolean selected;
    public boolean removed;

    public SplitItem(float startX, float endX, long startTime, long endTime) {
        this.startX = startX;
        this.endX = endX;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
