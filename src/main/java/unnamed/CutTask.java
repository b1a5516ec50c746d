/*
 * run is meant for a worker thread. It picks the output extension, routes VideoLib progress to the
 * callback, runs the cut and posts the filled CutRequest back through the completion runnable. The
 * static methods run on the main thread: onCutFinished stores a successful cut in the undo history
 * and swaps the source, stepHistory moves entries between the undo and redo lists, and applySource
 * resets the player, range and marks for a given file. VideoLib.progressListener is shared static
 * state that run sets before the cut and clears after it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.bean.AudioCutterBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cutter's in-editor cut ("Confirm"): keeps (type 0) or removes (type 1) the range
 * start..end of the current source into a temp file of the same format, reporting progress, then
 * posts the completion callback on the main thread with the request's result fields filled.
 */
public class CutTask implements Runnable {
    private final AudioCutterNewActivity activity;
    private final ProgressCallback progressCallback;
    private final int start;
    private final int end;
    private final int type;
    /**
     * Length in ms of the result; it is the 100% mark for progress and becomes the new source's
     * duration.
     */
    private final long cutSize;
    private final ViewRunnable completeCallback;
    private final CutRequest request;

    public CutTask(AudioCutterNewActivity activity, ProgressCallback progressCallback, int start, int end, int type, long cutSize, ViewRunnable completeCallback) {
        this.activity = activity;
        this.progressCallback = progressCallback;
        this.start = start;
        this.end = end;
        this.type = type;
        this.cutSize = cutSize;
        this.completeCallback = completeCallback;
        // The completion runnable carries the CutRequest as its second value; run fills that
        // object and posts the same runnable.
        this.request = (CutRequest) completeCallback.getSecond();
    }

    @Override
    public void run() {
        String in = request.path;
        String ext = CacheDirs.getExtension(in);
        boolean known = false;
        // An extension not listed in formatExtensions, or none at all, falls back to mp3 for the
        // temp file.
        for (String f : CutterOptions.formatExtensions) {
            known |= f.equals(ext);
        }
        if (!known) {
            ext = "mp3";
        }
        File dir = new File(activity.getCacheDir(), "cut");
        dir.mkdirs();
        // The timestamped name under cache/cut gives each cut its own file, so earlier results
        // stay available for undo and redo.
        String out = new File(dir, "cut_" + System.currentTimeMillis() + "." + ext).getAbsolutePath();
        VideoLib.progressListener = outTimeMs -> {
            if (cutSize > 0 && progressCallback != null) {
                // The cutSize check avoids division by zero, and the cap at 99 keeps 100 from
                // showing before the result arrives: 4500 ms of a 9000 ms cut gives 50.
                progressCallback.onProgress((int) Math.min(99, outTimeMs * 100 / cutSize));
            }
        };
        int result;
        try {
            // VideoLib takes times as seconds in text, so a start of 2500 ms becomes "2.5".
            String startSec = String.valueOf(start / 1000f);
            // Type 1 drops start..end and keeps the rest; otherwise a span of end-start from start
            // is kept, so 2000..5000 passes "3.0" as the length.
            if (type == 1) {
                result = VideoLib.cutMiddleAudio(in, out, startSec, String.valueOf(end / 1000f), "", "", ext, "", null, "1", "", "", null, null, null, null, null, null);
            } else {
                result = VideoLib.cutAudio(in, out, startSec, String.valueOf((end - start) / 1000f), "", "", ext, "", "", null, null, null, null, null, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result = -1;
        } finally {
            // Cleared in finally, even on a throw, so later VideoLib runs do not report into this
            // task's callback.
            VideoLib.progressListener = null;
        }
        // A cut that succeeded after the user asked to cancel counts as cancelled, so its output
        // is deleted below.
        if (activity.cancelRequested && result == 0) {
            result = VideoLib.RESULT_CANCELLED;
        }
        if (result != 0) {
            // A failed or cancelled cut leaves no partial file in the cache.
            new File(out).delete();
        } else {
            request.resultPath = out;
            request.resultDuration = cutSize;
        }
        request.result = result;
        // Posting to the main looper lets the completion update views.
        new Handler(Looper.getMainLooper()).post(completeCallback);
    }

    /** Main thread: a finished cut becomes the new source, with the old one kept for undo. */
    public static void onCutFinished(AudioCutterNewActivity a, CutRequest request) {
        a.cutting = false;
        a.cancelPendingTask();
        a.dismissProgressDialog();
        if (a.confirmButton != null) {
            a.confirmButton.setEnabled(true);
        }
        // A closing screen would never use the new file, so it is deleted instead of being added
        // to the history.
        if (a.isFinishing()) {
            if (request.resultPath != null) {
                new File(request.resultPath).delete();
            }
            return;
        }
        if (request.result != 0) {
            // A cancel only resets the flag, with no message; any other error code shows the
            // second of its error messages.
            if (request.result == VideoLib.RESULT_CANCELLED || a.cancelRequested) {
                a.cancelRequested = false;
            } else {
                ToastUtils.show(TaskManager.getInstance().getErrorMessages(request.result)[1]);
            }
            return;
        }
        AnalyticsLogger.logEvent("CutterEdit", "Confirm_Success");
        // The entry keeps the source from before the cut for undo, and its output is recorded in
        // tempFiles.
        a.undoList.add(request);
        a.tempFiles.add(request.resultPath);
        a.setRedoEnabled(false);
        a.setUndoEnabled(true);
        // The new source starts with no marks.
        applySource(a, request.resultPath, request.resultDuration, null);
        // The undo guide is shown once, after the first in-editor cut.
        if (a.guideState == 0 && !Prefs.getBoolean("h1N8Bhax", false) && a.ensureGuideLayout() != null) {
            if (a.player != null) {
                a.player.pause();
            }
            a.guideState = 6;
            a.guideMaskView.setVisibility(View.VISIBLE);
            a.spotlightView.setVisibility(View.VISIBLE);
            a.guideMaskView.setOnClickListener(new ActionClickListener(a, 5));
            // post defers the guide step until the mask view has been laid out.
            a.guideMaskView.post(() -> a.showGuideStep(6, false));
        }
    }

    /**
     * Undo (true) or redo (false) of an in-editor cut. Each history entry keeps the source before
     * its cut (path, duration, marks) and after it (resultPath, resultDuration).
     */
    public static void stepHistory(AudioCutterNewActivity a, boolean undo) {
        // The redo list is created on first use.
        if (a.redoList == null) {
            a.redoList = new ArrayList();
        }
        ArrayList from = undo ? a.undoList : a.redoList;
        ArrayList to = undo ? a.redoList : a.undoList;
        // An empty list or a missing cut controller leaves everything unchanged.
        if (from == null || from.isEmpty() || a.cutController == null) {
            return;
        }
        // Entries move from the end of one list to the end of the other, so both act as stacks:
        // after cuts A→B and B→C, undo moves B→C to redo and loads B, and redo moves it back and
        // loads C.
        CutRequest target = (CutRequest) from.remove(from.size() - 1);
        to.add(target);
        if (undo) {
            applySource(a, target.path, target.duration, target.marks);
        } else {
            applySource(a, target.resultPath, target.resultDuration, null);
        }
        a.setUndoEnabled(!a.undoList.isEmpty());
        a.setRedoEnabled(!a.redoList.isEmpty());
        AnalyticsLogger.logEvent("CutterEdit", undo ? "Undo" : "Redo");
    }

    /** Makes path (of duration ms) the cutter's source again: new player, waveform and range. */
    public static void applySource(AudioCutterNewActivity a, String path, long duration, List<Long> marks) {
        // The old player and cut controller are released before the bean is pointed at the new
        // file.
        if (a.player != null) {
            a.player.release();
            a.player = null;
        }
        if (a.cutController != null) {
            a.cutController.release();
        }
        AudioCutterBean bean = a.cutController != null ? a.cutController.bean : null;
        // Without a bean there is nothing to update, and the player stays released.
        if (bean == null) {
            return;
        }
        bean.setFilePath(path);
        bean.setDuration(duration);
        bean.cutDuration = duration;
        // The selection resets to the whole file, 0..duration; endTime is an int, so durations
        // past Integer.MAX_VALUE ms do not fit.
        bean.startTime = 0;
        bean.endTime = (int) duration;
        bean.fileSize = new File(path).length();
        a.clearMarks();
        a.setCutType(0);
        a.autoPlayed = true;
        a.initPlayerViews();
        if (marks != null && !marks.isEmpty() && a.seekBar != null) {
            // The marks are copied, so the seek bar and adapter share a list separate from the
            // history entry's own.
            List<Long> copy = new ArrayList<>(marks);
            a.seekBar.setListMark(copy);
            if (a.markAdapter != null) {
                a.markAdapter.marks = copy;
                a.markAdapter.notifyDataSetChanged();
                // The mark list is shown only when there is an adapter and at least one mark.
                a.markRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
