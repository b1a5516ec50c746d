package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages at the bottom of a screen.
 */
public class SnackbarUtils {

    /** Shows a short snackbar on the activity's content; a toast for any other context. */
    public static void showSnackbar(Context context, String text) {
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content != null) {
                Snackbar.make(content, text, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        ToastUtils.show(text);
    }
}
