/*
 * Carries one selected video's source path, name, MIME type, duration, delay, volume, and output
 * path and name, and lets Android pass it between components as a Parcelable. Setters fill the
 * fields. writeToParcel flattens them in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must always change
 * together.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiSelectVideoInfo implements Parcelable {

    private String path;
    private String name;
    private long duration;
    private String mimeType;
    private int delay;

    /**
     * Starts at 1.0f for instances built with the no-argument constructor, while an unparcelled
     * copy takes whatever value was written instead.
     */
    private float volume = 1.0f;
    private String outputPath;
    private String outputName;

    public MultiSelectVideoInfo() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them (path, name, outputName,
     * outputPath, duration, mimeType, volume, delay). Parcel values are matched only by position,
     * so reordering either side shifts every later field.
     */
    private MultiSelectVideoInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        outputName = in.readString();
        outputPath = in.readString();
        duration = in.readLong();
        mimeType = in.readString();
        volume = in.readFloat();
        delay = in.readInt();
    }

    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public float getVolume() {
        return volume;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    @Override
    public String toString() {
        // Leaves out mimeType, outputPath and outputName, so log output shows only the source, its
        // timing and its volume.
        return "MultiSelectVideoInfo{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", delay='" + delay + '\'' +
                ", duration=" + duration +
                ", volume='" + volume + '\'' +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(outputName);
        dest.writeString(outputPath);
        dest.writeLong(duration);
        dest.writeString(mimeType);
        dest.writeFloat(volume);
        dest.writeInt(delay);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Android looks this static field up by name to rebuild instances, and newArray supplies typed
     * arrays for parcelled lists.
     */
    public static final Creator<MultiSelectVideoInfo> CREATOR = new Creator<MultiSelectVideoInfo>() {
        @Override
        public MultiSelectVideoInfo createFromParcel(Parcel in) {
            return new MultiSelectVideoInfo(in);
        }

        @Override
        public MultiSelectVideoInfo[] newArray(int size) {
            return new MultiSelectVideoInfo[size];
        }
    };
}
