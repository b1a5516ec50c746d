package unnamed;

import android.app.Dialog;
import android.view.View;

/** Cancel button of a dialog: closes it (the number is the dialog kind). */
public class CancelClickListener implements View.OnClickListener {
    private final int type;
    private final Dialog dialog;

    private com.torsavia.videotomp3.AudioFormatActivity formatActivity;
    private int index;

    /**
     * A converter option button: kind 1 picks format index, kind 0 picks sample-rate index.
     */
    public CancelClickListener(com.torsavia.videotomp3.AudioFormatActivity activity, int index, int kind) {
        this.type = kind;
        this.dialog = null;
        this.formatActivity = activity;
        this.index = index;
    }

    public CancelClickListener(int type, Dialog dialog) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (formatActivity != null) {
            if (type == 1) {
                formatActivity.selectedFormat = index;
                formatActivity.updateFormatSelection();
                formatActivity.refreshSampleRateButtons();
            } else {
                formatActivity.selectedSampleRate = index;
                formatActivity.updateSampleRateSelection();
            }
            return;
        }
        dialog.dismiss();
    }
}
