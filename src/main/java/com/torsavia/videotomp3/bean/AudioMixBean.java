/*
 * Describes one mix task: an output directory and file, a temp path, a mode number, an enabled
 * flag and a list of selected items, on top of BaseMediaBean. It is parcelled base-first in a
 * fixed order that the Parcel constructor reads back. It is copied through a copy constructor and
 * reports type code 5, with the first CutterOptions format as its format label.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.CutterOptions;
import unnamed.TaskItem;

public class AudioMixBean extends BaseMediaBean implements TaskItem {
    public static final Parcelable.Creator<AudioMixBean> CREATOR = new Parcelable.Creator<AudioMixBean>() {
        @Override
        public AudioMixBean createFromParcel(Parcel parcel) {
            return new AudioMixBean(parcel);
        }

        @Override
        public AudioMixBean[] newArray(int i) {
            return new AudioMixBean[i];
        }
    };

    private int mixMode = 0;

    private String outputDir;

    private String tempPath;

    private String outputFile;

    /**
     * Created at construction because readTypedList in the Parcel constructor fills an existing
     * list; the field initializer runs after super(parcel) returns and before that read.
     */
    private List<MultiSelectMediaInfo> selectedItems = new ArrayList<>();

    private boolean enabled;

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public boolean isNormalized() {
        return false;
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    public AudioMixBean() {
    }

    private AudioMixBean(Parcel parcel) {
        super(parcel);
        this.mixMode = parcel.readInt();
        this.outputDir = parcel.readString();
        this.tempPath = parcel.readString();
        this.outputFile = parcel.readString();
        parcel.readTypedList(this.selectedItems, MultiSelectMediaInfo.CREATOR);
        // Only a byte equal to 1 reads as true, matching the 1 or 0 byte that writeToParcel
        // writes.
        this.enabled = parcel.readByte() == 1;
    }

    private AudioMixBean(AudioMixBean audioMixBean) {
        super(audioMixBean);
        this.mixMode = audioMixBean.mixMode;
        this.outputDir = audioMixBean.outputDir;
        this.tempPath = audioMixBean.tempPath;
        this.outputFile = audioMixBean.outputFile;
        // Shares the list object, so items added to or removed from the copy's list also change
        // the original's.
        this.selectedItems = audioMixBean.selectedItems;
        this.enabled = audioMixBean.enabled;
    }

    @Override
    public byte getType() {
        return 5;
    }

    @Override
    public AudioMixBean copy() {
        return new AudioMixBean(this);
    }

    public int getMixMode() {
        return this.mixMode;
    }

    public String getTempPath() {
        return this.tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getOutputDir() {
        return this.outputDir;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    @Override
    public String getFormatLabel() {
        return CutterOptions.formats[0];
    }

    @Override
    public String getOutputLabel() {
        // The output file path serves as this task's label.
        return this.outputFile;
    }

    public List<MultiSelectMediaInfo> getSelectedItems() {
        return this.selectedItems;
    }

    public void setSelectedItems(List<MultiSelectMediaInfo> list) {
        this.selectedItems = list;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.mixMode);
        parcel.writeString(this.outputDir);
        parcel.writeString(this.tempPath);
        parcel.writeString(this.outputFile);
        // writeTypedList writes each item through its own writeToParcel, and the read side
        // rebuilds the items with MultiSelectMediaInfo.CREATOR.
        parcel.writeTypedList(this.selectedItems);
        parcel.writeByte(this.enabled ? (byte) 1 : 0);
    }
}
