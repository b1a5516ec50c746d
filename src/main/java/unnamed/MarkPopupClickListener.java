/*
 * Handles a tap in the popup for one seek-bar mark. It closes the popup, then deletes that mark or
 * moves the trim start or end to the mark's time, and logs an analytics event for each action.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.torsavia.videotomp3.AudioCutterNewActivity;

import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/** The mark popup of the cutter's seek bar: delete the mark, or make it the start or the end. */
public class MarkPopupClickListener implements View.OnClickListener {
    private final AudioCutterNewActivity activity;
    private final PopupWindow window;
    private final int index;

    public MarkPopupClickListener(AudioCutterNewActivity activity, PopupWindow window, int index) {
        this.activity = activity;
        this.window = window;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The popup closes before any check, so even an ignored tap dismisses it.
        window.dismiss();
        if (activity.seekBar == null) {
            return;
        }
        List<Long> marks = activity.seekBar.getListMark();
        // index was fixed when the popup opened; if the marks changed since then and it now points
        // past the end, nothing happens.
        if (marks == null || index >= marks.size()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_delete) {
            AnalyticsLogger.logEvent("CutterEdit", "Mark_Delete");
            activity.removeMark(index, marks);
        } else if (id == R.id.tv_set_start) {
            AnalyticsLogger.logEvent("CutterEdit", "Mark_SetStart");
            activity.adjustTrimBound(marks.get(index), true);
        } else if (id == R.id.tv_set_end) {
            AnalyticsLogger.logEvent("CutterEdit", "Mark_SetEnd");
            activity.adjustTrimBound(marks.get(index), false);
        }
    }
}
