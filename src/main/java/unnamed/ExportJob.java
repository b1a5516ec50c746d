package unnamed;

import com.torsavia.videotomp3.VideoLib;

/** The running voice changer export: its files, and a cancel that also stops the mp3 encoding. */
public class ExportJob {
    public final String wavPath;
    public final String outPath;
    public volatile boolean cancelled;
    /** True while the wav is being encoded to mp3 by VideoLib. */
    public volatile boolean encoding;

    public ExportJob(String wavPath, String outPath) {
        this.wavPath = wavPath;
        this.outPath = outPath;
    }

    public void cancel() {
        cancelled = true;
        if (encoding) {
            VideoLib.setCancelFlag(9527);
        }
    }
}
