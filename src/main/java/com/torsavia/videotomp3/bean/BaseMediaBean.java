/*
 * Common base for the task beans. It holds the input and output paths, duration, timestamps, MIME
 * type and task id, and declares what each task type must report: type code, format label, copy,
 * and the cancellable, normalized and pausable flags. Subclasses parcel by calling writeToParcel
 * here first and read by calling the Parcel constructor here first, so these fields always lead
 * the stream.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseMediaBean implements Parcelable {

    /**
     * Starts at -1 until set; a parcelled or copied bean keeps whatever value it had.
     */
    private long dateAdded = -1;

    /** Input file path (getFilePath); the newer screens use the field directly. */
    public String path;

    private String outPath;

    public long duration;

    private long lastModified;

    private String mimeType;

    /** Task id given by the task queue. */
    public long id;

    /** Extension of the input taken from a shared MIME type; not parcelled. */
    private String extension;

    public abstract BaseMediaBean copy();

    public abstract String getFormatLabel();

    public abstract byte getType();

    public abstract boolean isCancellable();

    public abstract boolean isNormalized();

    public abstract boolean isPausable();

    protected BaseMediaBean() {
    }

    /**
     * Reads in the exact order writeToParcel writes; after a round trip, extension is null even if
     * the sender had one.
     */
    protected BaseMediaBean(Parcel parcel) {
        this.dateAdded = parcel.readLong();
        this.path = parcel.readString();
        this.outPath = parcel.readString();
        this.duration = parcel.readLong();
        this.lastModified = parcel.readLong();
        this.mimeType = parcel.readString();
        this.id = parcel.readLong();
    }

    /**
     * Unlike the Parcel path, copying carries extension over as well.
     */
    protected BaseMediaBean(BaseMediaBean baseMediaBean) {
        this.dateAdded = baseMediaBean.dateAdded;
        this.path = baseMediaBean.path;
        this.outPath = baseMediaBean.outPath;
        this.duration = baseMediaBean.duration;
        this.lastModified = baseMediaBean.lastModified;
        this.mimeType = baseMediaBean.mimeType;
        this.id = baseMediaBean.id;
        this.extension = baseMediaBean.extension;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getFilePath() {
        return this.path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public String getOutPath() {
        return this.outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Subclasses call this before writing their own fields. A field added here needs a read at the
     * same position in the Parcel constructor, or every subclass reads shifted values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.dateAdded);
        parcel.writeString(this.path);
        parcel.writeString(this.outPath);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.lastModified);
        parcel.writeString(this.mimeType);
        parcel.writeLong(this.id);
    }
}
