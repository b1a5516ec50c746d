/*
 * Holds one ringtone category read from JSON. Gson fills the annotated fields from one-letter keys
 * a to j, including the category's tracks. The fields without annotations carry device-side state.
 */
package com.torsavia.videotomp3.ringtone.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class CategoryInfo {
    @SerializedName("a")
    public String id;

    @SerializedName("b")
    public String serverFileName;  // 在线文件的名字

    @SerializedName("c")
    public int count;

    @SerializedName("d")
    public long fileLength;  // 文件的大小

    @SerializedName("e")
    public String localIconName;  // 本地Icon的名字

    @SerializedName("f")
    public String serverIconName;  // 在线Icon的名字

    @SerializedName("g")
    public Map<String,String> languageMap;  // 存放的是多语言对应的名称

    @SerializedName("h")
    public String localCoverName;

    @SerializedName("i")
    public String serverCoverName;


    public String displayName;

    public boolean isDownloaded;

    public boolean isUnlocked;  // 是否解锁了

    public boolean isNew;

    public boolean isNewAdd;

    // 本地文件的路径
    public String localFilePath;


    /**
     * Starts empty, so a category whose JSON lacks key j still has a list instead of null.
     */
    @SerializedName("j")
    public List<TrackInfo> trackInfoList = new ArrayList<>();
}
