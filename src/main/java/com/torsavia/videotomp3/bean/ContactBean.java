/*
 * Immutable holder of one contact's id, name, photo and ringtone details, passed between
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. A new field must therefore go at the same position in both, or every
 * later field is read into the wrong place.
 */
package com.torsavia.videotomp3.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone contact with the ringtone it rings with (its own or the phone's default).
 */
public class ContactBean implements Parcelable {
    private final String contactId;
    private final String displayName;
    private final String ringtonePath;
    private final String ringtoneName;
    private final Uri ringtoneUri;
    private final boolean hasDefaultRingtone;
    /**
     * Kept as a String rather than a Uri, so it travels with writeString.
     */
    private final String photoUri;

    public ContactBean(String contactId, String displayName, String ringtonePath, String ringtoneName,
                       Uri ringtoneUri, boolean hasDefaultRingtone, String photoUri) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.ringtonePath = ringtonePath;
        this.ringtoneName = ringtoneName;
        this.ringtoneUri = ringtoneUri;
        this.hasDefaultRingtone = hasDefaultRingtone;
        this.photoUri = photoUri;
    }

    protected ContactBean(Parcel in) {
        contactId = in.readString();
        displayName = in.readString();
        ringtonePath = in.readString();
        ringtoneName = in.readString();
        // Read with Uri's class loader to match writeParcelable, and a null ringtoneUri written
        // there comes back as null.
        ringtoneUri = in.readParcelable(Uri.class.getClassLoader());
        // The flag travels as one byte, and any nonzero byte reads back as true.
        hasDefaultRingtone = in.readByte() != 0;
        photoUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(displayName);
        dest.writeString(ringtonePath);
        dest.writeString(ringtoneName);
        dest.writeParcelable(ringtoneUri, flags);
        // Written as 1 or 0 because this code stores the boolean as a byte.
        dest.writeByte((byte) (hasDefaultRingtone ? 1 : 0));
        dest.writeString(photoUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };

    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    public Uri getRingtoneUri() {
        return ringtoneUri;
    }

    public boolean hasDefaultRingtone() {
        return hasDefaultRingtone;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
