/*
 * Mutable track entry that is passed between components as a Parcelable and compared by file path
 * alone. Both equals and hashCode use only path, so two entries for the same file with different
 * tags count as equal. Such entries match each other in hash sets and in list lookups such as
 * indexOf or remove. The fields are parcelled in declaration order with shuffleIndex last, and the
 * parcel constructor must read them in that same order.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of the player's list: the file and the tags shown for it. shuffleIndex stays -1 until
 * the shuffle mode first numbers the list.
 */
public class PlayListBean implements Parcelable {

    private String path;
    private String name;
    private String title;
    private String track;
    private long duration;
    private String artist;
    private String album;
    private String albumArtist;
    private String genre;
    private String composer;
    private String year;
    /**
     * Travels through the parcel, so a numbered entry keeps its shuffle position when passed to
     * another component.
     */
    private int shuffleIndex = -1;

    public PlayListBean() {
    }

    protected PlayListBean(Parcel in) {
        path = in.readString();
        name = in.readString();
        title = in.readString();
        track = in.readString();
        // Written with writeLong, so it must be read with readLong at this same position; a
        // mismatch would shift every field after it.
        duration = in.readLong();
        artist = in.readString();
        album = in.readString();
        albumArtist = in.readString();
        genre = in.readString();
        composer = in.readString();
        year = in.readString();
        // Read last because writeToParcel writes it last.
        shuffleIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(track);
        dest.writeLong(duration);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(albumArtist);
        dest.writeString(genre);
        dest.writeString(composer);
        dest.writeString(year);
        dest.writeInt(shuffleIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayListBean> CREATOR = new Creator<PlayListBean>() {
        @Override
        public PlayListBean createFromParcel(Parcel in) {
            return new PlayListBean(in);
        }

        @Override
        public PlayListBean[] newArray(int size) {
            return new PlayListBean[size];
        }
    };

    /** Two entries are the same track when they name the same file. */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, so all entries without a path match
        // each other. Subclass instances also pass the instanceof check.
        return o instanceof PlayListBean && TextUtils.equals(path, ((PlayListBean) o).path);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal paths give equal hashes, and a null path hashes to 0,
        // which covers the null-equals-null case.
        return path == null ? 0 : path.hashCode();
    }

    public String getPath() {
        return path;
    }

    /**
     * Changing the path changes the identity that equals and hashCode use. An entry changed this
     * way while it sits in a HashSet, or serves as a HashMap key, is left in the wrong bucket.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getShuffleIndex() {
        return shuffleIndex;
    }

    /**
     * Stores any int without checking, and -1 is the value a new entry starts with.
     */
    public void setShuffleIndex(int shuffleIndex) {
        this.shuffleIndex = shuffleIndex;
    }
}
