/*
 * Describes one conversion task with index-based output settings (format, bitrate, frequency,
 * channel), volume, fade flags, a cut type and a start and end time, on top of BaseMediaBean. It
 * is parcelled base-first in a fixed order that the Parcel constructor reads back, and copy()
 * copies it field by field. It reports type code 1. Both labels come straight from the
 * CutterOptions tables through the stored indices.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CutterOptions;
import unnamed.TaskItem;

public class ConvertBean extends BaseMediaBean implements TaskItem {
    public static final Parcelable.Creator<ConvertBean> CREATOR = new Parcelable.Creator<ConvertBean>() {
        @Override
        public ConvertBean createFromParcel(Parcel parcel) {
            return new ConvertBean(parcel);
        }

        @Override
        public ConvertBean[] newArray(int i) {
            return new ConvertBean[i];
        }
    };

    /**
     * Starts at 1, the same bitrates entry AudioCutterBean falls back to; getOutputLabel indexes
     * the table with it unchecked.
     */
    private int bitrateIndex = 1;

    private int formatIndex;

    /**
     * The defaults of 3 for frequency and 0 for channel hold until a parcel or a copy overwrites
     * them.
     */
    private int frequencyIndex = 3;

    private int channelIndex = 0;

    private float volume = 1.0f;

    private String audioCodec;

    private String originalBitrate;

    private String frequency;

    private boolean fadeOut;

    private String outputName;

    private int cutType = 0;

    /**
     * Times are longs here, while AudioCutterBean keeps its trim range in ints.
     */
    private long startTime;

    private long endTime;

    /**
     * Fades are plain on/off flags here, each parcelled as one byte.
     */
    private boolean fadeIn;

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public boolean isNormalized() {
        return false;
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    public ConvertBean() {
    }

    /**
     * Reads in the order writeToParcel writes: the four indices, volume, the four strings,
     * cutType, the two times, then fadeIn before fadeOut, even though fadeOut is declared first.
     */
    private ConvertBean(Parcel parcel) {
        super(parcel);
        this.formatIndex = parcel.readInt();
        this.bitrateIndex = parcel.readInt();
        this.frequencyIndex = parcel.readInt();
        this.channelIndex = parcel.readInt();
        this.volume = parcel.readFloat();
        this.audioCodec = parcel.readString();
        this.originalBitrate = parcel.readString();
        this.frequency = parcel.readString();
        this.outputName = parcel.readString();
        this.cutType = parcel.readInt();
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.fadeIn = parcel.readByte() != 0;
        this.fadeOut = parcel.readByte() != 0;
    }

    private ConvertBean(ConvertBean convertBean) {
        super(convertBean);
        this.formatIndex = convertBean.formatIndex;
        this.bitrateIndex = convertBean.bitrateIndex;
        this.frequencyIndex = convertBean.frequencyIndex;
        this.channelIndex = convertBean.channelIndex;
        this.volume = convertBean.volume;
        this.audioCodec = convertBean.audioCodec;
        this.originalBitrate = convertBean.originalBitrate;
        this.frequency = convertBean.frequency;
        this.outputName = convertBean.outputName;
        this.cutType = convertBean.cutType;
        this.startTime = convertBean.startTime;
        this.endTime = convertBean.endTime;
        this.fadeIn = convertBean.fadeIn;
        this.fadeOut = convertBean.fadeOut;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public String getOutputLabel() {
        // For example, a bitrateIndex left at 1 gives CutterOptions.bitrates[1]; unlike the cutter
        // bean, there is no fallback to originalBitrate.
        return CutterOptions.bitrates[getBitrateIndex()];
    }

    @Override
    public String getFormatLabel() {
        return CutterOptions.formats[getFormatIndex()];
    }

    public int getBitrateIndex() {
        return this.bitrateIndex;
    }

    public int getFormatIndex() {
        return this.formatIndex;
    }

    @Override
    public ConvertBean copy() {
        return new ConvertBean(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.formatIndex);
        parcel.writeInt(this.bitrateIndex);
        parcel.writeInt(this.frequencyIndex);
        parcel.writeInt(this.channelIndex);
        parcel.writeFloat(this.volume);
        parcel.writeString(this.audioCodec);
        parcel.writeString(this.originalBitrate);
        parcel.writeString(this.frequency);
        parcel.writeString(this.outputName);
        parcel.writeInt(this.cutType);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeByte(this.fadeIn ? (byte) 1 : 0);
        parcel.writeByte(this.fadeOut ? (byte) 1 : 0);
    }
}
