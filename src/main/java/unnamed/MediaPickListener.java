package unnamed;

import android.app.Activity;

import java.util.List;

/**
 * What an editor does once it has sent the user to the picker for its files: 2 = an editor that
 * holds no file yet closes, since the picker opens a new one with the picked file.
 */
public class MediaPickListener {
    private final Activity activity;
    private final int which;

    public MediaPickListener(Activity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    public void onPickerOpened(List<?> selected) {
        if (which == 2 && (selected == null || selected.isEmpty()) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
