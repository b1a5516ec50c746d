package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.torsavia.videotomp3.feedback.FeedBackActivity;

import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Decides whether to ask the user to rate the app when the home screen shows. The remote rate
 * configuration (when and how often) can't be had, so the prompt is asked once, from the second
 * launch on (LaunchTracker's count); pref "GvfRd81x" keeps the time it was shown. Five stars open
 * the store page, fewer open the feedback form.
 */
public class RatePrompt {

    private static final String SHOWN_KEY = "GvfRd81x";

    public static void showRatingIfNeeded(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Prefs.getLong(SHOWN_KEY, 0L) != 0L || Prefs.getInt("launch_count", 0) < 2) {
            return;
        }
        Prefs.putLong(SHOWN_KEY, System.currentTimeMillis());
        RateConfig config = new RateConfig();
        config.title = activity.getString(R.string.rate_title);
        config.buttonTextRes = R.string.b;
        config.fiveStarButtonTextRes = R.string.rate_five_star_button;
        config.rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        new RateDialog().show(activity, config, new RateCallback() {
            @Override
            public void logEvent(String category, String action, String label) {
                AnalyticsLogger.logEvent(category, TextUtils.isEmpty(label) ? action : action + "_" + label);
            }

            @Override
            public void onReview() {
            }

            @Override
            public void onFeedback() {
                FeedBackActivity.start(activity);
            }

            @Override
            public void onCancel(int type) {
            }

            @Override
            public void onDismiss(int type) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
