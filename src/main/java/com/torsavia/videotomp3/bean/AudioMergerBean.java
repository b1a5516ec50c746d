/*
 * Describes one merge task: the input file paths, an output directory and path, a temp path and a
 * label, on top of BaseMediaBean's common fields. As with the other task beans, writeToParcel
 * writes the base fields first and then this class's fields in an order the Parcel constructor
 * mirrors. copy() goes through a field-by-field copy constructor. It reports type code 4 and
 * always gives the first CutterOptions format as its format label.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CutterOptions;
import unnamed.TaskItem;

public class AudioMergerBean extends BaseMediaBean implements TaskItem {
    public static final Parcelable.Creator<AudioMergerBean> CREATOR = new Parcelable.Creator<AudioMergerBean>() {
        @Override
        public AudioMergerBean createFromParcel(Parcel parcel) {
            return new AudioMergerBean(parcel);
        }

        @Override
        public AudioMergerBean[] newArray(int i) {
            return new AudioMergerBean[i];
        }
    };

    private String label;

    private String[] inputFiles;

    private int status = 0;

    private String outputDir;

    private String outputPath;

    private String tempPath;

    private int count;

    private String firstFile;

    @Override
    public boolean isCancellable() {
        return false;
    }

    /**
     * A merge never reports as normalized, pausable or cancellable; all three flags are fixed at
     * false.
     */
    @Override
    public boolean isNormalized() {
        return false;
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    public AudioMergerBean() {
    }

    private AudioMergerBean(Parcel parcel) {
        super(parcel);
        this.status = parcel.readInt();
        this.label = parcel.readString();
        // createStringArray mirrors writeStringArray, so an array written as null comes back as
        // null rather than as an empty array.
        this.inputFiles = parcel.createStringArray();
        this.outputDir = parcel.readString();
        this.outputPath = parcel.readString();
        this.tempPath = parcel.readString();
        this.count = parcel.readInt();
        this.firstFile = parcel.readString();
    }

    /**
     * Copies field references, so inputFiles is the same array object afterwards and editing an
     * element through one bean shows in the other.
     */
    private AudioMergerBean(AudioMergerBean audioMergerBean) {
        super(audioMergerBean);
        this.status = audioMergerBean.status;
        this.label = audioMergerBean.label;
        this.inputFiles = audioMergerBean.inputFiles;
        this.outputDir = audioMergerBean.outputDir;
        this.outputPath = audioMergerBean.outputPath;
        this.tempPath = audioMergerBean.tempPath;
        this.count = audioMergerBean.count;
        this.firstFile = audioMergerBean.firstFile;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    public AudioMergerBean copy() {
        return new AudioMergerBean(this);
    }

    @Override
    public String getOutputLabel() {
        // Uses the output path as the label shown for this task, where the cutter and convert
        // beans show a bitrate.
        return this.outputPath;
    }

    @Override
    public String getFormatLabel() {
        // Always returns formats[0], because this bean stores no format index.
        return CutterOptions.formats[0];
    }

    public int getStatus() {
        return this.status;
    }

    public String getTempPath() {
        return this.tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getInputFiles() {
        return this.inputFiles;
    }

    public void setInputFiles(String[] inputFiles) {
        this.inputFiles = inputFiles;
    }

    public String getOutputDir() {
        return this.outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int getCount() {
        return this.count;
    }

    public String getFirstFile() {
        return this.firstFile;
    }

    public void setFirstFile(String firstFile) {
        this.firstFile = firstFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the Parcel constructor field for field, after the base fields.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.status);
        parcel.writeString(this.label);
        parcel.writeStringArray(this.inputFiles);
        parcel.writeString(this.outputDir);
        parcel.writeString(this.outputPath);
        parcel.writeString(this.tempPath);
        parcel.writeInt(this.count);
        parcel.writeString(this.firstFile);
    }
}
