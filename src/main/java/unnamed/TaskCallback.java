package unnamed;

import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Result of a background file task: 6 = the converter's save page applied a cover; on success
 * the lists are told (CoverEvent), on failure a toast shows.
 */
public class TaskCallback {
    private final AudioFormatSaveActivity activity;
    private final int which;

    public TaskCallback(AudioFormatSaveActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    public void onResult(String path, boolean success) {
        if (which != 6 || activity.isFinishing()) {
            return;
        }
        if (success) {
            CoverEvent event = new CoverEvent();
            event.path = path;
            EventBus.getDefault().post(event);
        } else {
            ToastUtils.show(R.string.dn);
        }
    }
}
