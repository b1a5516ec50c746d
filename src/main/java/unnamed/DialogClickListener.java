/*
 * Handles the two buttons of the converter's failure dialog, closing the dialog before anything
 * else and opening feedback for button 0.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

/**
 * Buttons of the converter's failure dialog: 0 = send feedback, 1 = close. Both close the dialog.
 */
public class DialogClickListener implements View.OnClickListener {
    private final AudioFormatSaveActivity activity;
    private final Dialog dialog;
    private final int which;

    public DialogClickListener(AudioFormatSaveActivity activity, Dialog dialog, int which) {
        this.activity = activity;
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Feedback opens only while the activity is still alive; any other number only closes the
        // dialog.
        if (which == 0 && !activity.isFinishing()) {
            FeedBackActivity.start(activity);
        }
    }
}
