/*
 * Base for picked-media records. It keeps the file path and name, date added, width and height (-1
 * until known) and a valid flag, and defines equality by path and date added. Subclasses parcel
 * through writeToParcel and the Parcel constructor here first. valid is copied by the copy
 * constructor but not written to a parcel, so it reads back as false.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public abstract class BaseMediaInfo implements Parcelable {

    protected int width = -1;

    protected int height = -1;

    protected long dateAdded;

    protected String filePath;

    protected String fileName;

    protected boolean valid;

    protected BaseMediaInfo() {
    }

    protected BaseMediaInfo(Parcel parcel) {
        this.dateAdded = parcel.readLong();
        this.filePath = parcel.readString();
        this.fileName = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
    }

    /**
     * Reads through the getters, so a subclass's overrides of getWidth, getHeight or isValid
     * decide what the copy gets.
     */
    protected BaseMediaInfo(BaseMediaInfo baseMediaInfo) {
        this.dateAdded = baseMediaInfo.getDateAdded();
        this.filePath = baseMediaInfo.getFilePath();
        this.fileName = baseMediaInfo.getFileName();
        this.valid = baseMediaInfo.isValid();
        this.width = baseMediaInfo.getWidth();
        this.height = baseMediaInfo.getHeight();
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isValid() {
        return this.valid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass() comparison means records of different subclasses are never equal, even
        // with the same path and date.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseMediaInfo baseMediaInfo = (BaseMediaInfo) obj;
        // Only dateAdded and filePath count, and fileName, width, height and valid are ignored;
        // hashCode hashes the same two fields, so equal records share a hash.
        if (this.dateAdded != baseMediaInfo.dateAdded || !Objects.equals(this.filePath, baseMediaInfo.filePath)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Long.valueOf(this.dateAdded), this.filePath});
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.dateAdded);
        parcel.writeString(this.filePath);
        parcel.writeString(this.fileName);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }
}
