package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Click on an editor's own controls: 0 = toolbar back (same as the back key), 1 = leave the
 * editor without saving.
 */
public class ActivityClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int which;

    public ActivityClickListener(Activity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (activity.isFinishing()) {
            return;
        }
        if (which == 0) {
            activity.onBackPressed();
        } else if (which == 1) {
            activity.finish();
        }
    }
}
