/*
 * Describes one task that runs a list of CommandBean steps over several source files, with output
 * path, output format and a merge flag. To the task list it reports itself as multiple, and never
 * as cancellable, pausable, trimmed or normalized. Instances travel between components as a
 * Parcel. writeToParcel writes the base fields and then its own, and the Parcel constructor reads
 * them back in the same order.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskItem;

public class MultiCommandBean extends BaseMediaBean implements TaskItem {
    /**
     * True when the task output is one merged result; isMerge returns it, and it is parcelled as a
     * single byte, 1 or 0.
     */
    private boolean merge;
    private byte type;
    private String outputFormat;
    private String outputPath;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList,
     * which needs a non-null target list.
     */
    private List<CommandBean> commands = new ArrayList<>();
    private String[] sourcePaths;
    private String[] targetPaths;

    public MultiCommandBean() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class reads its
     * own. Adding or moving a field on one side without the other shifts every later read.
     */
    public MultiCommandBean(Parcel source) {
        super(source);
        // Any byte other than 1 reads as false.
        merge = source.readByte() == 1;
        type = source.readByte();
        outputFormat = source.readString();
        outputPath = source.readString();
        source.readTypedList(commands, CommandBean.CREATOR);
        sourcePaths = source.createStringArray();
        targetPaths = source.createStringArray();
    }

    /**
     * Shallow copy: the new bean shares the same commands list and path arrays as other, so
     * editing the list through one bean changes it for both.
     */
    public MultiCommandBean(MultiCommandBean other) {
        super(other);
        this.merge = other.merge;
        this.type = other.type;
        this.outputFormat = other.outputFormat;
        this.commands = other.commands;
        this.outputPath = other.outputPath;
        this.sourcePaths = other.sourcePaths;
        this.targetPaths = other.targetPaths;
    }

    public String[] getSourcePaths() {
        return sourcePaths;
    }

    public List<CommandBean> getCommands() {
        return commands;
    }

    public String[] getTargetPaths() {
        return targetPaths;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setSourcePaths(String[] sourcePaths) {
        this.sourcePaths = sourcePaths;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setCommands(List<CommandBean> commands) {
        this.commands = commands;
    }

    public void setTargetPaths(String[] targetPaths) {
        this.targetPaths = targetPaths;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getOutputLabel() {
        return outputPath;
    }

    @Override
    public BaseMediaBean copy() {
        return new MultiCommandBean(this);
    }

    @Override
    public String getFormatLabel() {
        return outputFormat;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public boolean isTrimmed() {
        return false;
    }

    /**
     * Returns true for every instance, which sets it apart from single-file beans such as V2MBean,
     * where it is false.
     */
    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public boolean isMerge() {
        return merge;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (merge ? 1 : 0));
        dest.writeByte(type);
        dest.writeString(outputFormat);
        dest.writeString(outputPath);
        // Each command is written through its own writeToParcel, so CommandBean's layout must stay
        // in step with the CommandBean.CREATOR used when reading.
        dest.writeTypedList(commands);
        dest.writeStringArray(sourcePaths);
        dest.writeStringArray(targetPaths);
    }

    /**
     * Used by Android to rebuild the bean from a Parcel; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<MultiCommandBean> CREATOR = new Parcelable.Creator<MultiCommandBean>() {
        @Override
        public MultiCommandBean createFromParcel(Parcel source) {
            return new MultiCommandBean(source);
        }

        @Override
        public MultiCommandBean[] newArray(int size) {
            return new MultiCommandBean[size];
        }
    };
}
