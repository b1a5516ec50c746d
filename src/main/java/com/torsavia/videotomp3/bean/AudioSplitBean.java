package com.torsavia.videotomp3.bean;

import java.util.ArrayList;

/** The file being split and its parts, in time order. */
public class AudioSplitBean {
    public String path;
    /** Source length in milliseconds. */
    public long duration;
    /** Source file extension (lower case, without the dot). */
    public String format;
    /** Source sample rate in Hz, 0 when unknown. */
    public int sampleRate;
    /** Source channel count, 0 when unknown. */
    public int channels;
    /** Source bitrate in bits per second, 0 when unknown. */
    public int bitrate;
    public ArrayList<SplitItem> splitItems = new ArrayList<>();
}
