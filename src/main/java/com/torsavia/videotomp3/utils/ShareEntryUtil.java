/*
 * Holds the details of one shared file in a Parcelable, so they can travel in an Intent or Bundle
 * and be rebuilt on the other side.
 */
package com.torsavia.videotomp3.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file shared into the app from another app.
 */
public class ShareEntryUtil {

    /** The shared content: its URI, its file path when known, and its MIME type. */
    public static class ShareEntryBean implements Parcelable {
        /**
         * Android rebuilds instances through this field; it must stay public static and named
         * CREATOR.
         */
        public static final Parcelable.Creator<ShareEntryBean> CREATOR = new Parcelable.Creator<ShareEntryBean>() {
            @Override
            public ShareEntryBean createFromParcel(Parcel in) {
                return new ShareEntryBean(in);
            }

            @Override
            public ShareEntryBean[] newArray(int size) {
                return new ShareEntryBean[size];
            }
        };

        public Uri uri;
        public String path;
        public String mimeType;

        public ShareEntryBean() {
        }

        /**
         * Reads in the exact order writeToParcel writes: uri, path, mimeType. Changing one side
         * without the other mixes up the fields. Null values come back as null.
         */
        protected ShareEntryBean(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
            path = in.readString();
            mimeType = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeString(path);
            dest.writeString(mimeType);
        }
    }
}
