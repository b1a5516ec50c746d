/*
 * Acts on a click of the converter's save page according to the number it was built with; only 2
 * does anything, and it logs the tap before sending the user home and closing the page.
 */
package unnamed;

import android.view.View;

import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

/**
 * Clicks on the converter's save page: 2 = keep converting in the background and go home.
 */
public class ClickListener implements View.OnClickListener {
    private final AudioFormatSaveActivity activity;
    private final int which;

    public ClickListener(AudioFormatSaveActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        // The finishing check stops a repeat tap on a closing page from logging and navigating
        // twice.
        if (which == 2 && !activity.isFinishing()) {
            AnalyticsLogger.logEvent("ConvertingPage", "Converting_Click_Background");
            DisplayUtils.backToHome(activity, false, true);
            activity.finish();
        }
    }
}
