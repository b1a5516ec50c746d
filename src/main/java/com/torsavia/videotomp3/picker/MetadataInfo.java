/*
 * Carries a picked file's size and duration between components as a Parcelable. Each constructor
 * fills only what is known and leaves the other fields 0. The parcel constructor reads the fields
 * in the order writeToParcel writes them.
 */
package com.torsavia.videotomp3.picker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size and duration of a picked media file (width/height stay 0 for audio). Parcel layout is
 * width, height, duration.
 */
public class MetadataInfo implements Parcelable {
    public static final Parcelable.Creator<MetadataInfo> CREATOR = new Parcelable.Creator<MetadataInfo>() {
        @Override
        public MetadataInfo createFromParcel(Parcel parcel) {
            return new MetadataInfo(parcel);
        }

        @Override
        public MetadataInfo[] newArray(int i) {
            return new MetadataInfo[i];
        }
    };

    private int width;
    private int height;
    private long duration;

    public MetadataInfo(long duration) {
        this.duration = duration;
    }

    public MetadataInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public MetadataInfo(int width, int height, long duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    /**
     * The read order must match writeToParcel exactly: int, int, long. Reordering either side
     * corrupts every field.
     */
    protected MetadataInfo(Parcel parcel) {
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.duration = parcel.readLong();
    }

    /**
     * Only duration has a getter here; width and height are set and carried through the parcel.
     */
    public long getDuration() {
        return this.duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeLong(this.duration);
    }
}
