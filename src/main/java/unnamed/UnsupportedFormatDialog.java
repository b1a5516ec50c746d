package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Tells the user the picked file's format is not supported; finishOnClose closes the screen when
 * the dialog goes away.
 */
public class UnsupportedFormatDialog {
    public static void show(final Activity activity, final boolean finishOnClose) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.picker_unsupported_format)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (finishOnClose && !activity.isFinishing()) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
