package unnamed;

import android.app.Activity;

/**
 * Decides whether to ask the user to rate the app when the home screen shows. When and how often
 * to ask came from the remote rate configuration, which can't be had; without it the prompt is
 * not shown.
 */
public class RatePrompt {

    public static void showRatingIfNeeded(Activity activity) {
    }
}
