/*
 * Holds one track of a category. Gson reads each annotated field from its key ending in 1 or from
 * the bare letter given as alternate, and writes the key ending in 1. The fields without
 * annotations hold state such as category id and the download, favorite and playing flags.
 * Identity rests only on name and categoryId.
 */
package com.torsavia.videotomp3.ringtone.bean;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class TrackInfo {

    @SerializedName(value = "a1",alternate = "a")
    public String name;  // 歌曲名字

    @SerializedName(value = "b1",alternate = "b")
    public String author; // 歌曲作者

    @SerializedName(value = "c1",alternate = "c")
    public String authorLink;  // 作者的地址

    @SerializedName(value = "d1",alternate = "d")
    public String license;

    @SerializedName(value = "e1",alternate = "e")
    public String licenseLink;

    @SerializedName(value = "f1",alternate = "f")
    public String fileName;

    @SerializedName(value = "g1",alternate = "g")
    public boolean isLocal;

    @SerializedName(value = "h1",alternate = "h")
    public long duration;

    @SerializedName(value = "m1",alternate = "m")
    public long fileLength;

    @SerializedName(value = "j1",alternate = "j")
    public String serverFileName;  // 服务器上存放的名字

    public String localFilePath; // 本地的路径

    public String categoryId;

    public boolean isNew;

    public boolean isUnlocked;

    public boolean isDownloaded;

    public boolean isFavorite;

    public boolean isPlaying;


    /**
     * Two tracks with the same name in the same category are equal whatever their flags or paths,
     * so lists and sets treat them as one track.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrackInfo trackInfo = (TrackInfo) o;
        return Objects.equals(name, trackInfo.name)&&Objects.equals(
                categoryId, trackInfo.categoryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, categoryId);
    }
}
