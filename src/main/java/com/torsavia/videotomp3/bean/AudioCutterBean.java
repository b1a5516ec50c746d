package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CutterOptions;
import unnamed.PlaybackController;
import unnamed.TaskItem;

/**
 * Cut task bean. Its parcel layout is the base fields followed by the fields in writeToParcel, in
 * that exact order.
 */
public class AudioCutterBean extends BaseMediaBean implements PlaybackController, TaskItem {
    public static final Parcelable.Creator<AudioCutterBean> CREATOR = new Parcelable.Creator<AudioCutterBean>() {
        @Override
        public AudioCutterBean createFromParcel(Parcel parcel) {
            return new AudioCutterBean(parcel);
        }

        @Override
        public AudioCutterBean[] newArray(int i) {
            return new AudioCutterBean[i];
        }
    };

    private int playState;

    private int currentIndex;

    private String audioCodec;

    private boolean extraFlag;

    private int formatIndex;

    private int bitrateIndex;

    private float volume;

    private long modifiedTime;

    private long fileSize;

    private boolean fadeEnabled;

    private boolean selected;

    private String originalBitrate;

    private String frequency;

    private int cutType;

    private float speed;

    private boolean normalized;

    private int startTime;

    private int endTime;

    private String outputName;

    private String title;

    private String artist;

    private String album;

    private String coverPath;

    private String genre;

    private int outputFormat;

    @Override
    public boolean isPausable() {
        return false;
    }

    /**
     * bitrateIndex -1 means no bitrate was picked, so getOutputLabel falls back to the source
     * bitrate. Volume and speed start at 1.0.
     */
    public AudioCutterBean() {
        this.bitrateIndex = -1;
        this.volume = 1.0f;
        this.speed = 1.0f;
    }

    /**
     * Reads must use the same order and types as writeToParcel. The defaults set first are all
     * overwritten by the reads below.
     */
    private AudioCutterBean(Parcel parcel) {
        // Base fields come first in the parcel, so super must read them before any field here.
        super(parcel);
        this.bitrateIndex = -1;
        this.volume = 1.0f;
        this.speed = 1.0f;
        this.playState = parcel.readInt();
        this.currentIndex = parcel.readInt();
        this.audioCodec = parcel.readString();
        // Booleans travel as one byte, where any nonzero value means true.
        this.extraFlag = parcel.readByte() != 0;
        this.formatIndex = parcel.readInt();
        this.bitrateIndex = parcel.readInt();
        this.volume = parcel.readFloat();
        this.modifiedTime = parcel.readLong();
        this.fileSize = parcel.readLong();
        this.fadeEnabled = parcel.readByte() != 0;
        this.selected = parcel.readByte() != 0;
        this.originalBitrate = parcel.readString();
        this.frequency = parcel.readString();
        this.cutType = parcel.readInt();
        this.speed = parcel.readFloat();
        this.normalized = parcel.readByte() != 0;
        this.startTime = parcel.readInt();
        this.endTime = parcel.readInt();
        this.outputName = parcel.readString();
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.album = parcel.readString();
        this.coverPath = parcel.readString();
        this.genre = parcel.readString();
        this.outputFormat = parcel.readInt();
    }

    /**
     * Copies every field. Strings are shared references, which is harmless because strings are
     * immutable.
     */
    private AudioCutterBean(AudioCutterBean audioCutterBean) {
        super(audioCutterBean);
        this.bitrateIndex = -1;
        this.volume = 1.0f;
        this.speed = 1.0f;
        this.playState = audioCutterBean.playState;
        this.currentIndex = audioCutterBean.currentIndex;
        this.audioCodec = audioCutterBean.audioCodec;
        this.extraFlag = audioCutterBean.extraFlag;
        this.formatIndex = audioCutterBean.formatIndex;
        this.bitrateIndex = audioCutterBean.bitrateIndex;
        this.volume = audioCutterBean.volume;
        this.modifiedTime = audioCutterBean.modifiedTime;
        this.fileSize = audioCutterBean.fileSize;
        this.fadeEnabled = audioCutterBean.fadeEnabled;
        this.selected = audioCutterBean.selected;
        this.originalBitrate = audioCutterBean.originalBitrate;
        this.frequency = audioCutterBean.frequency;
        this.cutType = audioCutterBean.cutType;
        this.speed = audioCutterBean.speed;
        this.normalized = audioCutterBean.normalized;
        this.startTime = audioCutterBean.startTime;
        this.endTime = audioCutterBean.endTime;
        this.outputName = audioCutterBean.outputName;
        this.title = audioCutterBean.title;
        this.artist = audioCutterBean.artist;
        this.album = audioCutterBean.album;
        this.coverPath = audioCutterBean.coverPath;
        this.genre = audioCutterBean.genre;
        this.outputFormat = audioCutterBean.outputFormat;
    }

    @Override
    public byte getType() {
        return 3;
    }

    @Override
    public int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override
    public void setCurrentIndex(int i) {
        this.currentIndex = i;
    }

    @Override
    public int getPlayState() {
        return this.playState;
    }

    @Override
    public void setPlayState(int i) {
        this.playState = i;
    }

    public void setVolume(float f) {
        this.volume = f;
    }

    public float getVolume() {
        return this.volume;
    }

    @Override
    public boolean isNormalized() {
        return this.normalized;
    }

    public void setNormalized(boolean z) {
        this.normalized = z;
    }

    @Override
    public AudioCutterBean copy() {
        return new AudioCutterBean(this);
    }

    @Override
    public String getFormatLabel() {
        // formatIndex must be a valid index into CutterOptions.formats, or this throws
        // ArrayIndexOutOfBoundsException.
        return CutterOptions.formats[getFormatIndex()];
    }

    /**
     * Label of the chosen bitrate, else the source bitrate, else the default entry.
     */
    @Override
    public String getOutputLabel() {
        int i = this.bitrateIndex;
        // Any non-negative index is an explicit choice. setBitrateIndex clamps only the upper end.
        if (i >= 0) {
            return CutterOptions.bitrates[i];
        }
        String str = this.originalBitrate;
        if (str != null) {
            return str;
        }
        // Entry 1 is used when there is neither a chosen index nor a source bitrate.
        return CutterOptions.bitrates[1];
    }

    public String getOutputName() {
        return this.outputName;
    }

    public void setOutputName(String str) {
        this.outputName = str;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long j) {
        this.fileSize = j;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(long j) {
        this.modifiedTime = j;
    }

    public String getOriginalBitrate() {
        return this.originalBitrate;
    }

    public void setOriginalBitrate(String str) {
        this.originalBitrate = str;
    }

    public int getBitrateIndex() {
        return this.bitrateIndex;
    }

    /**
     * Clamps an index that is too large to the last entry. For example, 7 becomes 4 when the table
     * has 5 entries. Negative values pass through unchanged and make getOutputLabel use the source
     * bitrate.
     */
    public void setBitrateIndex(int i) {
        String[] strArr = CutterOptions.bitrates;
        if (i >= strArr.length) {
            i = strArr.length - 1;
        }
        this.bitrateIndex = i;
    }

    public int getFormatIndex() {
        return this.formatIndex;
    }

    public void setFormatIndex(int i) {
        this.formatIndex = i;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public void setFrequency(String str) {
        this.frequency = str;
    }

    public int getCutType() {
        return this.cutType;
    }

    public void setCutType(int i) {
        this.cutType = i;
    }

    public int getOutputFormat() {
        // An unset field holds 0, which reads as format 2, so callers never see 0. Setting 0
        // explicitly also yields 2.
        int i = this.outputFormat;
        return i == 0 ? 2 : i;
    }

    public void setOutputFormat(int i) {
        this.outputFormat = i;
    }

    public void setEndTime(int i) {
        this.endTime = i;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int i) {
        this.startTime = i;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String str) {
        this.artist = str;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String str) {
        this.album = str;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String str) {
        this.coverPath = str;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setGenre(String str) {
        this.genre = str;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    public boolean isFadeEnabled() {
        return this.fadeEnabled;
    }

    public void setFadeEnabled(boolean z) {
        this.fadeEnabled = z;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float f) {
        this.speed = f;
    }

    public String getAudioCodec() {
        return this.audioCodec;
    }

    public void setAudioCodec(String str) {
        this.audioCodec = str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must mirror the parcel constructor. A new field has to go at the same
        // position in both places.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.playState);
        parcel.writeInt(this.currentIndex);
        parcel.writeString(this.audioCodec);
        parcel.writeByte(this.extraFlag ? (byte) 1 : 0);
        parcel.writeInt(this.formatIndex);
        parcel.writeInt(this.bitrateIndex);
        parcel.writeFloat(this.volume);
        parcel.writeLong(this.modifiedTime);
        parcel.writeLong(this.fileSize);
        parcel.writeByte(this.fadeEnabled ? (byte) 1 : 0);
        parcel.writeByte(this.selected ? (byte) 1 : 0);
        parcel.writeString(this.originalBitrate);
        parcel.writeString(this.frequency);
        parcel.writeInt(this.cutType);
        parcel.writeFloat(this.speed);
        parcel.writeByte(this.normalized ? (byte) 1 : 0);
        parcel.writeInt(this.startTime);
        parcel.writeInt(this.endTime);
        parcel.writeString(this.outputName);
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeString(this.album);
        parcel.writeString(this.coverPath);
        parcel.writeString(this.genre);
        parcel.writeInt(this.outputFormat);
    }

    public int getEndTime() {
        return this.endTime;
    }

    @Override
    public String toString() {
        return "AudioCutterBean{startTime=" + this.startTime + ", endTime=" + this.endTime + ", duration=" + getDuration() + ", audioCodec='" + this.audioCodec + '\'' + ", originalBitrate='" + this.originalBitrate + '\'' + ", frequency='" + this.frequency + '\'' + ", formatIndex=" + this.formatIndex + ", bitrateIndex=" + this.bitrateIndex + ", volume=" + this.volume + ", cutType=" + this.cutType + ", inPath=" + getFilePath() + ", outPath=" + getOutPath() + '}';
    }
}
