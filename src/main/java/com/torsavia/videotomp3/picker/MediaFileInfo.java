/*
 * Describes one media file in a picker list (path, name, type, modification time, size, optional
 * metadata, selection state, position and sort key) and carries it across components as a
 * Parcelable. Duration comes from the attached metadata and is formatted for display.
 * writeToParcel and the private Parcel constructor must keep one shared field order.
 */
package com.torsavia.videotomp3.picker;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FileNameUtils;
import unnamed.FormatUtils;

public class MediaFileInfo implements Parcelable {
    private String path;
    private String name;
    private int fileType;
    private long dateModified;
    public long fileSize;
    private MetadataInfo metadata;
    private boolean selected;
    /**
     * Stays -1 until set, and the value survives parcelling unchanged.
     */
    private int position = -1;
    private int sortKey;

    public String thumbnailPath;

    public MediaFileInfo() {
    }

    private MediaFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        fileType = in.readInt();
        dateModified = in.readLong();
        fileSize = in.readLong();
        selected = in.readByte() != 0;
        thumbnailPath = in.readString();
        // Uses MetadataInfo's class loader so the nested Parcelable can be resolved. It is written
        // with writeParcelable, which also handles a null value.
        metadata = in.readParcelable(MetadataInfo.class.getClassLoader());
        position = in.readInt();
        sortKey = in.readInt();
    }

    public long getDateModified() {
        return dateModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Yields 0 when no metadata is attached, so getDurationText shows a zero duration rather than
     * failing.
     */
    public long getDuration() {
        return metadata == null ? 0 : metadata.getDuration();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getFileType() {
        return fileType;
    }

    public String getDurationText() {
        return FormatUtils.formatDuration(getDuration());
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
        // Derives a name from the path only when none is set yet. Calling setPath("/a/b.mp4") and
        // then setPath("/c/d.mp4") keeps the name taken from the first path, and a later setName
        // still overrides it.
        if (name == null) {
            name = FileNameUtils.getFileName(this.path);
        }
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMetadata(MetadataInfo metadata) {
        this.metadata = metadata;
    }


    @Override
    public String toString() {
        return "MediaFileInfo{" +
                "mFilePath='" + path + '\'' +
                ", mFileName='" + name + '\'' +
                ", mDateModified=" + dateModified +
                ", fileSize=" + fileSize +
                ", duration=" + (metadata == null ? -1 : metadata.getDuration()) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(fileType);
        dest.writeLong(dateModified);
        dest.writeLong(fileSize);
        // Written as a byte, because the constructor turns any nonzero byte back into true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(thumbnailPath);
        dest.writeParcelable(metadata, flags);
        dest.writeInt(position);
        dest.writeInt(sortKey);
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
}
