package unnamed;

import android.graphics.Color;

import com.torsavia.videotomp3.AudioCutterNewActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Follows the task queue for the cutter screen: once the queue is idle, the confirm button is
 * drawn enabled again and the listener removes itself.
 */
public class TaskListener implements ConvertStateListener {
    private final AudioCutterNewActivity activity;

    public TaskListener(AudioCutterNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConvertStateChangedOnUI(int state, boolean changed) {
        if (state != 0 || activity.isFinishing()) {
            return;
        }
        if (TaskManager.getInstance().isBusy()) {
            return;
        }
        if (activity.confirmButton != null) {
            activity.confirmButton.setBackgroundResource(R.drawable.bg_cut_confirm);
            activity.confirmButton.setTextColor(Color.WHITE);
        }
        TaskManager.getInstance().removeListener(this);
    }

    @Override
    public void onAudioRemoved(long audioId, String path) {
        onConvertStateChangedOnUI(0, true);
    }
}
