/*
 * Carries a command as a string array together with a timeout and a ratio, and can be passed as a
 * Parcelable; the array is written and read first, then the timeout, then the ratio.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsavia.videotomp3.utils.Logs;

import java.util.Arrays;

public class CommandBean implements Parcelable {
    public static final Parcelable.Creator<CommandBean> CREATOR = new Parcelable.Creator<CommandBean>() {
        @Override
        public CommandBean createFromParcel(Parcel parcel) {
            return new CommandBean(parcel);
        }

        @Override
        public CommandBean[] newArray(int i) {
            return new CommandBean[i];
        }
    };

    private String[] command;

    private long timeout;

    private float ratio;

    @Override
    public int describeContents() {
        return 0;
    }

    public CommandBean() {
    }

    /**
     * Leaves command null until setCommand is called.
     */
    public CommandBean(long j, float f) {
        this.timeout = j;
        this.ratio = f;
    }

    protected CommandBean(Parcel parcel) {
        this.command = parcel.createStringArray();
        this.timeout = parcel.readLong();
        this.ratio = parcel.readFloat();
    }

    public String[] getCommand() {
        return this.command;
    }

    public void setCommand(String[] command) {
        this.command = command;
        // Logs the full argument list under the tag FFLib; passing null makes Arrays.asList throw
        // NullPointerException after the field has been set.
        Logs.d("FFLib", "command=" + Arrays.asList(command));
    }

    public long getTimeout() {
        return this.timeout;
    }

    public float getRatio() {
        return this.ratio;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeStringArray accepts null, so a bean with no command can still be parcelled.
        parcel.writeStringArray(this.command);
        parcel.writeLong(this.timeout);
        parcel.writeFloat(this.ratio);
    }
}
