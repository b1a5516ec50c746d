/*
 * Describes a single convert-to-audio task with one source path, an output path, title and album
 * tags, a type byte and an enabled flag. As a TaskItem it always gives the format label "mp3". It
 * answers false to cancellable, pausable, trimmed, normalized, multiple and merge. It is passed
 * around as a Parcel, and copy() builds a field-by-field duplicate through the private copy
 * constructor.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.TaskItem;

public class V2MBean extends BaseMediaBean implements TaskItem {
    private String sourcePath;
    private boolean enabled;
    private String outputPath;
    private String title;
    private byte type;
    private String album;

    public V2MBean(){}

    /**
     * The fields copied here are Strings, a boolean and a byte, so the copy shares no mutable
     * state with info beyond whatever super(info) carries over.
     */
    private V2MBean(V2MBean info) {
        super(info);
        this.sourcePath = info.sourcePath;
        this.enabled = info.enabled;
        this.outputPath = info.outputPath;
        this.title = info.title;
        this.type = info.type;
        this.album = info.album;
    }

    @Override
    public V2MBean copy() {
        return new V2MBean(this);
    }

    public String getSourcePath() {return sourcePath;}

    public String getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(byte type) {
        this.type = type;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getOutputLabel() {
        return outputPath;
    }

    @Override
    public String getFormatLabel() {
        // Fixed, so the label does not follow the extension of whatever outputPath was set.
        return "mp3";
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public boolean isTrimmed() {
        return false;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public boolean isMerge() {
        return false;
    }

    /**
     * The write order here, including album before type, is the order the Parcel constructor
     * reads, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.sourcePath);
        // Written as 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(outputPath);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeByte(type);
    }

    /**
     * Private, so it is reached only through CREATOR.
     */
    private V2MBean(Parcel in) {
        super(in);
        this.sourcePath = in.readString();
        this.enabled = in.readByte() != 0;
        this.outputPath = in.readString();
        this.title = in.readString();
        this.album = in.readString();
        this.type = in.readByte();
    }

    public static final Parcelable.Creator<V2MBean> CREATOR = new Parcelable.Creator<V2MBean>() {
        @Override
        public V2MBean createFromParcel(Parcel source) {return new V2MBean(source);}

        @Override
        public V2MBean[] newArray(int size) {return new V2MBean[size];}
    };
}
