package unnamed;

import com.torsavia.videotomp3.AudioCutterNewActivity;

/** Shows the progress of the cutter's in-editor cut in its progress dialog (main thread). */
public class ProgressCallback {
    private final AudioCutterNewActivity activity;

    public ProgressCallback(AudioCutterNewActivity activity) {
        this.activity = activity;
    }

    public void onProgress(final int percent) {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                activity.updateProgressText(percent);
            }
        });
    }
}
