/*
 * Runs on the main thread after SetRingtoneTask finishes and turns its outcome into UI feedback.
 * The success message id leads to a confirm dialog or a toast, a stored success counter and an
 * analytics event. Any other id only shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import ringtone.maker.mp3.cutter.audio.R;

class RingtoneResultTask implements Runnable {
    final SetRingtoneTask task;

    final int messageRes;

    final Uri uri;

    RingtoneResultTask(SetRingtoneTask task, int messageRes, Uri uri) {
        this.task = task;
        this.messageRes = messageRes;
        this.uri = uri;
    }

    public void run() {
        // task.context must be an Activity or this cast throws. A finishing Activity gets no
        // dialog, toast, counter or event.
        if (((Activity) task.context).isFinishing()) {
            return;
        }

        if (messageRes == R.string.oc) {
            if (task.ringtoneType != -1) {
                RingtoneUtils.showSetRingtoneConfirm(task.context, uri, task.ringtoneType);
                // The event is posted only when the task's prefix is exactly "Output".
                if ("Output".equals(task.eventPrefix)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                            new RingtoneSetEvent(task.ringtoneType));
                }
            } else {
                ToastUtils.show(messageRes);
            }
            // Counts successes across runs: a stored 3 becomes 4, and the default 0 covers the
            // first success.
            Prefs.putInt("setRingtoneSuccess", Prefs.getInt("setRingtoneSuccess", 0) + 1);
            String action = "";
            if (task.ringtoneType == 0) {
                action = "Set_as_Ringtones";
            } else if (task.ringtoneType == 1) {
                action = "Set_as_Alarm";
            } else if (task.ringtoneType == 2) {
                action = "Set_as_Notification";
            }

            if (!TextUtils.isEmpty(action)) {
                AnalyticsLogger.logEvent(action, "");
            }
        } else {
            ToastUtils.show(messageRes);
        }
    }
}
