/*
 * Runs one deferred step of the cutter screen on the main thread, picked by the number given at
 * construction, reading and writing the activity's public fields directly. Each step is skipped
 * once the activity is finishing, so a post that outlives the screen does nothing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavia.videotomp3.AudioCutterNewActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Posted steps of the cutter screen, chosen by number: 0 the player is ready, 1 start the
 * onboarding guide, 2 show the mark guide, 4 show the progress dialog of a running cut, 7 paint
 * the cut-type buttons after layout, 8 restore the trim range chosen earlier in the merger.
 */
public class DelayedRunnable implements Runnable {
    private final AudioCutterNewActivity activity;
    private final int which;

    public DelayedRunnable(AudioCutterNewActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void run() {
        AudioCutterNewActivity a = activity;
        if (a.isFinishing()) {
            return;
        }
        switch (which) {
            case 0:
                a.playReady = true;
                a.startPlaybackOnce();
                break;
            case 1:
                // guideTask is cleared first because this task has now run; if the guide layout or
                // the seek bar is missing, the onboarding is ended rather than shown half-built.
                a.guideTask = null;
                if (a.ensureGuideLayout() == null || a.seekBar == null) {
                    a.dismissOnboarding();
                    return;
                }
                // Playback is paused while the guide covers the screen.
                if (a.player != null) {
                    a.player.pause();
                }
                a.guideState = 4;
                a.guideStep = 0;
                a.guideMaskView.setVisibility(View.VISIBLE);
                a.spotlightView.setVisibility(View.VISIBLE);
                a.guideMaskView.setOnClickListener(new ActionClickListener(a, 3));
                // The first guide step is posted so it runs after the mask, just made visible, has
                // been laid out.
                a.guideMaskView.post(() -> a.showGuideStep(0, false));
                break;
            case 2:
                a.showGuideStep(5, false);
                break;
            case 4: {
                // Cleared because this task has run; if the cut already ended before the delay
                // passed, no dialog is shown.
                a.pendingProgressTask = null;
                if (!a.cutting) {
                    return;
                }
                View view = LayoutInflater.from(a).inflate(R.layout.dialog_cut_process, null);
                a.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                a.progressText = (TextView) view.findViewById(R.id.tv_process);
                // Not cancelable, so back or an outside tap cannot close it; only the cancel
                // button can, after it flags the cancel and stops the running ffmpeg task.
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(a)
                        .setView(view).setCancelable(false).create();
                view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                    a.cancelRequested = true;
                    FfmpegAudioHelper.cancelTask();
                    dialog.dismiss();
                });
                a.progressDialog = dialog;
                dialog.show();
                // The dialog starts from progress 0.
                a.updateProgressText(0);
                break;
            }
            case 7:
                a.setCutType(a.cutType);
                break;
            case 8:
                // Without a cut controller there is no range to restore, so the step does nothing.
                if (a.cutController != null) {
                    a.cutController.setRange(a.cutController.bean.mergeStart, a.cutController.bean.mergeEnd);
                }
                break;
            default:
                break;
        }
    }
}
