package unnamed;

import android.app.Activity;

/**
 * Full-screen ad at a named place of the app ("Show/Output", "Show/SetRingtone"...): shown when
 * ads are on and an interstitial is ready; the place is logged either way.
 */
public class AnalyticsUtils {

    public static void showAd(Activity activity, String placement) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AnalyticsLogger.logEvent("Ads", placement);
        if (AdThreadUtils.isAdFree()) {
            return;
        }
        InterstitialAdLoader loader = AdManager.getInstance().getInterstitialLoader();
        if (loader != null && loader.isReady()) {
            loader.show(activity);
        }
    }

    /** Logs that a screen was shown. */
    public static void logScreen(Activity activity, String screen) {
        AnalyticsLogger.logScreen(screen);
    }
}
