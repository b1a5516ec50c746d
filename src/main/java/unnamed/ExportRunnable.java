/*
 * Runs on a worker thread and publishes its ExportJob and temp path on the activity, so the screen
 * can cancel the job. processed and lastPct are single-element arrays shared with the caller as
 * mutable counters. Every UI change is posted through mainHandler.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;
import com.torsavia.videotomp3.voicechanger.VoiceChangerEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The voice changer export (thread "vc-export"): the whole file, as the player decoded it, is
 * rendered through the engine with the current preset into the wav at wavPath (0-90%), then
 * VideoLib encodes the wav to the mp3 at outPath (90-100%). The wav is deleted afterwards.
 * Progress, the end and failures are shown by the screen on the main thread.
 */
public class ExportRunnable implements Runnable {
    /**
     * Frames read per chunk. With 16-bit stereo this gives a 16384-byte buffer and 8192 floats.
     */
    private static final int CHUNK_FRAMES = 4096;

    private final AudioChangerActivity activity;
    private final String wavPath;
    private final long totalSamples;
    private final long[] processed;
    private final int[] lastPct;
    private final String outPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExportRunnable(AudioChangerActivity activity, String wavPath, long totalSamples, long[] processed, int[] lastPct, String outPath) {
        this.activity = activity;
        this.wavPath = wavPath;
        this.totalSamples = totalSamples;
        this.processed = processed;
        this.lastPct = lastPct;
        this.outPath = outPath;
    }

    /**
     * A post happens only when the percentage changes, so there is at most one per percent,
     * whatever the chunk count.
     */
    private void report(int pct) {
        if (pct != lastPct[0]) {
            lastPct[0] = pct;
            mainHandler.post(() -> activity.updateProgress(pct));
        }
    }

    @Override
    public void run() {
        final ExportJob job = new ExportJob(wavPath, outPath);
        // The job is published before any work starts, so a cancel from the screen reaches this
        // run.
        activity.exportTask = job;
        activity.tempPath = wavPath;
        VoicePlayer player = activity.audioEditor;
        VoiceChangerEngine engine = player.engine;
        // result starts as a nonzero code. A missing engine, a failed renderBegin or an exception
        // therefore counts as failure: the output is deleted and the fail dialog is shown.
        int result = 834053;
        InputStream in = null;
        try {
            if (engine != null && engine.renderBegin(wavPath)) {
                in = VoicePlayer.openPcm(player.decodedPath, 0L, player.sampleRate, player.channels);
                byte[] bytes = new byte[CHUNK_FRAMES * 2 * player.channels];
                float[] pcm = new float[CHUNK_FRAMES * player.channels];
                int frames;
                // Both cancel flags are checked before each chunk. The loop ends when readFrames
                // returns zero or less.
                while (!activity.isCancelled && !job.cancelled
                        && (frames = VoicePlayer.readFrames(in, bytes, pcm, player.channels, CHUNK_FRAMES)) > 0) {
                    engine.renderPush(pcm, frames);
                    processed[0] += frames;
                    if (totalSamples > 0) {
                        // Rendering fills 0..90%. For example, 441000 of 882000 samples gives 45.
                        report((int) Math.min(90L, processed[0] * 90L / totalSamples));
                    }
                }
                // renderEnd is called whether the loop ran to the end or was cancelled.
                engine.renderEnd();
                if (!activity.isCancelled && !job.cancelled) {
                    // The duration is at least 1 ms, which avoids dividing by zero. An output time
                    // of 30000 ms out of 60000 ms reports 95.
                    final long durationMs = Math.max(1L, activity.durationMs);
                    VideoLib.progressListener = outTimeMs -> report((int) Math.min(100L, 90L + outTimeMs * 10L / durationMs));
                    // encoding is raised before cancelled is checked again. A concurrent cancel()
                    // then either is seen here or sees encoding and sets VideoLib's cancel flag.
                    job.encoding = true;
                    if (activity.isCancelled || job.cancelled) {
                        result = 9527;
                    } else {
                        result = VideoLib.toMP3(wavPath, outPath, "", "192000", "", "");
                    }
                    job.encoding = false;
                    // The listener is cleared so later VideoLib work does not report into this
                    // screen.
                    VideoLib.progressListener = null;
                } else {
                    result = 9527;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // The flag that cancel() may have set is reset. The wav is deleted on every path.
            if (job.cancelled) {
                VideoLib.setCancelFlag(0);
            }
            new File(wavPath).delete();
        }
        // Any nonzero result, cancellation included, removes a partial mp3. Only a success is
        // handed to the media scanner.
        if (result != 0) {
            File out = new File(outPath);
            if (out.exists()) {
                out.delete();
            }
        } else {
            try {
                MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{outPath}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int code = result;
        mainHandler.post(() -> {
            activity.isExporting = false;
            activity.exportTask = null;
            activity.dismissProgressDialog();
            // If the screen is closing, the player is released and no message is shown.
            if (activity.isFinishing() || activity.isDestroyed()) {
                if (activity.audioEditor != null) {
                    activity.audioEditor.release();
                }
                return;
            }
            if (code == 0) {
                AnalyticsLogger.logEvent("VoiceChangerFlow", "VoiceChangerSaved");
                ToastUtils.show(activity.getString(R.string.voice_saved, outPath));
            } else if (code != 9527) {
                String[] msg = TaskManager.getInstance().getErrorMessages(code);
                activity.showProcessFailDialog(msg);
            }
        });
    }
}
