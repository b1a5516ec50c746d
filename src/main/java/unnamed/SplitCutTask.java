/*
 * Queued split part that copies its source's sample rate, channel count and bitrate when built,
 * and marks its output path as pending in a shared set. execute clamps those values and runs a
 * blocking VideoLib.cutAudio with the start and length given as seconds text. It deletes any
 * output left by a failed cut and, in every case, clears the pending mark and posts a
 * SplitListUpdatedEvent. copy and writeToParcel carry all the cut parameters along with the base
 * bean's fields.
 */
package unnamed;

import android.os.Parcel;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.bean.AudioSplitBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One kept part of a split, a task bean queued in TaskManager: cuts [startMs, startMs + durationMs) of the
 * source into outPath through VideoLib.cutAudio, then posts SplitListUpdatedEvent so the result
 * page reloads.
 */
public class SplitCutTask extends BaseMediaBean implements TaskItem {
    /** Task type of a split part. */
    public static final byte TYPE_SPLIT = 9;

    /** Output paths queued or running, so the result page can show them as waiting. */
    private static final Set<String> PENDING = Collections.synchronizedSet(new HashSet<String>());

    public final String sourcePath;
    public final String outPath;
    public final String format;
    public final long startMs;
    public final long durationMs;
    public final int sampleRate;
    public final int channels;
    public final int bitrate;

    public SplitCutTask(AudioSplitBean bean, String outPath, String format, long startMs, long durationMs) {
        this.sourcePath = bean.path;
        this.outPath = outPath;
        this.format = format;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.sampleRate = bean.sampleRate;
        this.channels = bean.channels;
        this.bitrate = bean.bitrate;
        // The base bean's path and duration describe the part itself: the path is the source file,
        // and the duration is the part's length, not the source's.
        this.path = bean.path;
        this.duration = durationMs;
        setOutPath(outPath);
        // The path is registered as soon as the task exists, before it runs, so a result list
        // loaded in the meantime shows the part as waiting.
        PENDING.add(outPath);
    }

    /**
     * The copy keeps the same outPath and does not register it again, so both copies share one
     * pending entry.
     */
    private SplitCutTask(SplitCutTask other) {
        super(other);
        this.sourcePath = other.sourcePath;
        this.outPath = other.outPath;
        this.format = other.format;
        this.startMs = other.startMs;
        this.durationMs = other.durationMs;
        this.sampleRate = other.sampleRate;
        this.channels = other.channels;
        this.bitrate = other.bitrate;
    }

    @Override
    public BaseMediaBean copy() {
        return new SplitCutTask(this);
    }

    @Override
    public boolean isCancellable() {
        return true;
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
    public void writeToParcel(Parcel parcel, int flags) {
        // These fields follow the base bean's fields in this order, and whatever reads the parcel
        // back must read them in the same order.
        super.writeToParcel(parcel, flags);
        parcel.writeString(sourcePath);
        parcel.writeString(outPath);
        parcel.writeString(format);
        parcel.writeLong(startMs);
        parcel.writeLong(durationMs);
        parcel.writeInt(sampleRate);
        parcel.writeInt(channels);
        parcel.writeInt(bitrate);
    }

    public static boolean isPending(String path) {
        return PENDING.contains(path);
    }

    @Override
    public byte getType() {
        return TYPE_SPLIT;
    }

    @Override
    public String getOutputLabel() {
        return new File(outPath).getName();
    }

    @Override
    public String getFormatLabel() {
        return format;
    }

    @Override
    public boolean isTrimmed() {
        return true;
    }

    private static String seconds(long ms) {
        // Locale.US keeps a dot as the decimal separator, so 1500 ms becomes "1.500".
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    /** Runs the cut (blocking); 0 on success, else VideoLib's error code. */
    public int execute() {
        try {
            boolean mp3 = "mp3".equals(format);
            // mp3 holds at most 48 kHz and two channels; other formats keep the source's.
            int rate = mp3 && sampleRate > 48000 ? 48000 : sampleRate;
            int ch = mp3 && channels > 2 ? 2 : channels;
            // A bitrate of zero or less falls back to 128000; any other value is held to
            // 32000..320000, so 500000 becomes 320000 and 16000 becomes 32000.
            int br = bitrate <= 0 ? 128000 : Math.max(32000, Math.min(320000, bitrate));
            // A rate or channel count of 0 or less is passed as empty text.
            int result = VideoLib.cutAudio(sourcePath, outPath, seconds(startMs), seconds(durationMs),
                    String.valueOf(br), rate > 0 ? String.valueOf(rate) : "", format, ch > 0 ? String.valueOf(ch) : "",
                    "", null, null, null, null, null, null);
            // A failed cut removes whatever was written at outPath, so no partial part is left
            // behind.
            if (result != 0) {
                File out = new File(outPath);
                if (out.exists()) {
                    out.delete();
                }
            }
            return result;
        } finally {
            // This runs even if cutAudio throws, so the part never stays pending and the list also
            // reloads after a failure.
            PENDING.remove(outPath);
            EventBus.getDefault().post(new SplitListUpdatedEvent(outPath));
        }
    }
}
