/*
 * Click handler for a dialog button. It always dismisses the dialog first, and then, only when
 * built with action 5, asks NewMainActivity to open its file picker aimed at AudioSplitActivity.
 * Any other action just closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.torsavia.videotomp3.AudioSplitActivity;
import com.torsavia.videotomp3.NewMainActivity;

/**
 * "Start" in the split free-use dialog (5): closes it and opens the picker for the splitter.
 */
public class ButtonListener implements View.OnClickListener {

    private final NewMainActivity activity;
    private final Dialog dialog;
    private final int action;

    public ButtonListener(NewMainActivity activity, Dialog dialog, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (action == 5) {
            activity.openPicker(AudioSplitActivity.class.getName(), 10, "Split", false);
        }
    }
}
