/*
 * Holds one selected media item for a multi-file job: source and target paths, duration, a delay,
 * an output name and a volume factor, on top of the fields of BaseMediaInfo. It crosses component
 * bounds as a Parcel, written by writeToParcel and read back in the same order by the private
 * Parcel constructor. getTrimmedDuration reuses the inherited width and height fields as a start
 * and end.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiSelectMediaInfo extends BaseMediaInfo {

    private String sourcePath;

    private String targetPath;

    private long duration;

    private int delay;

    private String outputName;

    /**
     * Defaults to 1.0 rather than 0 for items whose volume is never set.
     */
    private float volume = 1.0f;

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public MultiSelectMediaInfo() {

    }

    /**
     * Field order must match writeToParcel after the base fields: source, target, duration, output
     * name, volume, delay.
     */
    private MultiSelectMediaInfo(Parcel in) {
        super(in);
        this.sourcePath = in.readString();
        this.targetPath = in.readString();
        this.duration = in.readLong();
        this.outputName = in.readString();
        this.volume = in.readFloat();
        this.delay = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * When height is positive and above width, treats them as a start and an end and returns their
     * difference; width 2000 and height 5000 give 3000. In every other case, including both being
     * 0, it falls back to duration.
     */
    public long getTrimmedDuration() {
        if (height > 0 && height > width) {
            return height - width;
        }
        return duration;
    }

    public int getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOutputName() {
        return outputName;
    }

    @Override
    public String toString() {
        // Labels width as startTime and height as endTime, the same reading getTrimmedDuration
        // uses; sourcePath, targetPath and outputName are not printed.
        return "MultiSelectVideoInfo{" +
                "startTime=" + width +
                ", endTime=" + height +
                ", duration=" + duration +
                ", path='" + filePath + '\'' +
                ", name='" + fileName + '\'' +
                ", delay='" + delay + '\'' +
                ", volume='" + volume + '\'' +
                '}';
    }

    public float getVolume() {
        return volume;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.sourcePath);
        dest.writeString(this.targetPath);
        dest.writeLong(this.duration);
        dest.writeString(this.outputName);
        dest.writeFloat(this.volume);
        dest.writeInt(this.delay);
    }

    /**
     * Used by Android to rebuild instances; it calls the private Parcel constructor.
     */
    public static final Parcelable.Creator<MultiSelectMediaInfo> CREATOR = new Parcelable.Creator<MultiSelectMediaInfo>() {
        @Override
        public MultiSelectMediaInfo createFromParcel(Parcel in) {
            return new MultiSelectMediaInfo(in);
        }

        @Override
        public MultiSelectMediaInfo[] newArray(int size) {
            return new MultiSelectMediaInfo[size];
        }
    };

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
