package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.torsavia.videotomp3.AudioFormatActivity;

/**
 * Watches the converter's bottom panel: when it leaves the file list less than one row of room,
 * the format and sample-rate buttons are rebuilt in their short form (once).
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AudioFormatActivity activity;
    private final View bottom;
    private final View list;
    private final View convertButton;

    public LayoutListener(AudioFormatActivity activity, View bottom, View list, View convertButton) {
        this.activity = activity;
        this.bottom = bottom;
        this.list = list;
        this.convertButton = convertButton;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.isFinishing() || activity.layoutAdjusted || bottom.getHeight() == 0) {
            return;
        }
        int minListHeight = DisplayUtils.dpToPx(activity, 72f);
        if (list.getHeight() < minListHeight) {
            activity.layoutAdjusted = true;
            bottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            activity.buildFormatButtons(true);
            activity.buildSampleRateButtons(true);
            convertButton.requestLayout();
        }
    }
}
