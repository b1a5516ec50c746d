package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CutterOptions;
import unnamed.TaskItem;

/**
 * Format-converter task (type 10): converts the whole input file (path) to the chosen format and
 * sample rate. The source values copied from the probe keep the converter screen's field names:
 * title holds the source bitrate, resolution the codec, fileSize the sample rate, startTime the
 * channels, and endTime/createTime/displayName/fileInfo/contentPath/volumePath the title, artist,
 * album, genre, track and year tags.
 */
public class AudioFormatBean extends BaseMediaBean implements TaskItem {
    public static final Parcelable.Creator<AudioFormatBean> CREATOR = new Parcelable.Creator<AudioFormatBean>() {
        @Override
        public AudioFormatBean createFromParcel(Parcel parcel) {
            return new AudioFormatBean(parcel);
        }

        @Override
        public AudioFormatBean[] newArray(int i) {
            return new AudioFormatBean[i];
        }
    };

    /** Source bitrate. */
    public String title;
    /** Output name without extension. */
    public String name;
    /** Index into CutterOptions.formats. */
    public int outputFormat;
    /** Index into FormatConstants.sampleRates; "0" there means the source rate. */
    public int sampleRate;
    /** Converted length in ms (the whole file). */
    public long clipDuration;
    /** Source codec. */
    public String resolution;
    /** Source sample rate. */
    public String fileSize;
    /** Source channel count. */
    public String startTime;
    /** Title tag. */
    public String endTime;
    /** Artist tag. */
    public String createTime;
    /** Album tag. */
    public String displayName;
    /** Genre tag. */
    public String fileInfo;
    /** Track tag. */
    public String contentPath;
    /** Year tag. */
    public String volumePath;

    public AudioFormatBean() {
    }

    protected AudioFormatBean(Parcel parcel) {
        super(parcel);
        this.title = parcel.readString();
        this.name = parcel.readString();
        this.outputFormat = parcel.readInt();
        this.sampleRate = parcel.readInt();
        this.clipDuration = parcel.readLong();
        this.resolution = parcel.readString();
        this.fileSize = parcel.readString();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.createTime = parcel.readString();
        this.displayName = parcel.readString();
        this.fileInfo = parcel.readString();
        this.contentPath = parcel.readString();
        this.volumePath = parcel.readString();
    }

    protected AudioFormatBean(AudioFormatBean other) {
        super(other);
        this.title = other.title;
        this.name = other.name;
        this.outputFormat = other.outputFormat;
        this.sampleRate = other.sampleRate;
        this.clipDuration = other.clipDuration;
        this.resolution = other.resolution;
        this.fileSize = other.fileSize;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.createTime = other.createTime;
        this.displayName = other.displayName;
        this.fileInfo = other.fileInfo;
        this.contentPath = other.contentPath;
        this.volumePath = other.volumePath;
    }

    @Override
    public AudioFormatBean copy() {
        return new AudioFormatBean(this);
    }

    @Override
    public byte getType() {
        return 10;
    }

    @Override
    public String getOutputLabel() {
        return this.title;
    }

    @Override
    public String getFormatLabel() {
        return CutterOptions.formats[this.outputFormat];
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isNormalized() {
        return false;
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.title);
        parcel.writeString(this.name);
        parcel.writeInt(this.outputFormat);
        parcel.writeInt(this.sampleRate);
        parcel.writeLong(this.clipDuration);
        parcel.writeString(this.resolution);
        parcel.writeString(this.fileSize);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.createTime);
        parcel.writeString(this.displayName);
        parcel.writeString(this.fileInfo);
        parcel.writeString(this.contentPath);
        parcel.writeString(this.volumePath);
    }
}
