/*
 * Describes one media file in the picker: size, bitrate, modification date, favorite flag, label
 * and a MetadataInfo that supplies the duration, on top of BaseMediaInfo's path, name, dimensions
 * and date. Parcelling writes the base fields first and then these, in an order the Parcel
 * constructor mirrors. Rotation and the selection fields stay out of both the parcel and the copy
 * constructor, so they start at their defaults on the receiving or copied object.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsavia.videotomp3.picker.MetadataInfo;

import unnamed.FileNameUtils;
import unnamed.FormatUtils;

/**
 * @description: 媒体文件信息
 */
public class MediaFileInfo extends BaseMediaInfo {
    public static final Parcelable.Creator<MediaFileInfo> CREATOR = new Parcelable.Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel parcel) {
            return new MediaFileInfo(parcel);
        }

        @Override
        public MediaFileInfo[] newArray(int i) {
            return new MediaFileInfo[i];
        }
    };

    private int bitrate;

    private long dateModified;

    public long fileSize;

    /**
     * Null until set; while it is null, getDuration returns 0 and toString prints -1.
     */
    private MetadataInfo metadata;

    private boolean favorite;

    /**
     * Neither parcelled nor copied, so a copied or unparcelled record has rotation 0.
     */
    private int rotation;

    public String label;

    /** Position in the picker's selection; neither parcelled nor copied. */
    private int selectIndex;

    /** When the file was picked; neither parcelled nor copied. */
    private long selectTime;

    /** Row selected in the selected-files dialog; neither parcelled nor copied. */
    private boolean selected;

    /** Where the file came from (3 = an online track); neither parcelled nor copied. */
    private int sourceType;

    @Override
    public int describeContents() {
        return 0;
    }

    public MediaFileInfo() {
    }

    private MediaFileInfo(Parcel parcel) {
        super(parcel);
        this.bitrate = parcel.readInt();
        this.dateModified = parcel.readLong();
        this.fileSize = parcel.readLong();
        // Any nonzero byte reads as favorite.
        this.favorite = parcel.readByte() == 0 ? false : true;
        this.label = parcel.readString();
        // readParcelable needs MetadataInfo's class loader to rebuild the nested object; a null
        // written by writeParcelable comes back as null.
        this.metadata = (MetadataInfo) parcel.readParcelable(MetadataInfo.class.getClassLoader());
    }

    /**
     * Shares the MetadataInfo object with the source rather than copying it, and leaves rotation
     * and the selection fields at their defaults.
     */
    public MediaFileInfo(MediaFileInfo mediaFileInfo) {
        super(mediaFileInfo);
        this.bitrate = mediaFileInfo.getBitrate();
        this.dateModified = mediaFileInfo.getDateModified();
        this.fileSize = mediaFileInfo.getFileSize();
        this.favorite = mediaFileInfo.isFavorite();
        this.label = mediaFileInfo.label;
        this.metadata = mediaFileInfo.getMetadata();
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setMetadata(MetadataInfo metadataInfo) {
        this.metadata = metadataInfo;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Also derives the file name from the path when none is set yet.
     */
    @Override
    public void setFilePath(String filePath) {
        // The name is derived only while it is null, so setting a second path keeps the first
        // file's name.
        super.setFilePath(filePath);
        if (this.fileName == null) {
            this.fileName = FileNameUtils.getFileName(filePath);
        }
    }

    /**
     * Same as the copy constructor: a new record that shares this one's metadata.
     */
    public MediaFileInfo copy() {
        return new MediaFileInfo(this);
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Duration comes from the metadata, not from a field here; with no metadata the result is 0.
     */
    public long getDuration() {
        MetadataInfo metadataInfo = this.metadata;
        if (metadataInfo == null) {
            return 0;
        }
        return metadataInfo.getDuration();
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MediaFileInfo{mFilePath='");
        sb.append(this.filePath);
        sb.append('\'');
        sb.append(", mFileName='");
        sb.append(this.fileName);
        sb.append('\'');
        sb.append(", mDateModified=");
        sb.append(this.dateModified);
        sb.append(", fileSize=");
        sb.append(this.fileSize);
        sb.append(", duration=");
        MetadataInfo metadataInfo = this.metadata;
        // -1 marks missing metadata in the log text, unlike the 0 that getDuration returns.
        sb.append(metadataInfo == null ? -1L : metadataInfo.getDuration());
        sb.append('}');
        return sb.toString();
    }

    public MetadataInfo getMetadata() {
        return this.metadata;
    }

    public String getFormattedDuration() {
        // Passes 0 when there is no metadata.
        return FormatUtils.formatDuration(getDuration());
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the Parcel constructor: base fields, bitrate, dateModified,
        // fileSize, the favorite byte, label, and metadata last.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.bitrate);
        parcel.writeLong(this.dateModified);
        parcel.writeLong(this.fileSize);
        parcel.writeByte(this.favorite ? (byte) 1 : 0);
        parcel.writeString(this.label);
        parcel.writeParcelable(this.metadata, i);
    }

    public int getSelectIndex() {
        return this.selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public long getSelectTime() {
        return this.selectTime;
    }

    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
