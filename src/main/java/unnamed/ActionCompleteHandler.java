package unnamed;

import android.app.Activity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Feedback after a user action on a file finished well.
 */
public class ActionCompleteHandler {

    /** Tells the user the change was saved; nothing when the screen is closing. */
    public static void onCompleted(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.show(R.string.output_action_saved);
    }
}
