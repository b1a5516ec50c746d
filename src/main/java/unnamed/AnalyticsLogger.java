package unnamed;

import android.util.Log;

/**
 * The app's event log (the code calls it AnalyticsLogger, Analytics and EventLogger). The analytics
 * service it reported to can't be had; events go to the device log.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action) {
        Log.d(TAG, category + ": " + action);
    }

    /** Step of a user flow (the flow's own funnel log). */
    public static void logFlowEvent(String flow, String step) {
        Log.d(TAG, "flow " + flow + ": " + step);
    }

    /** Step of a conversion funnel. */
    public static void logFunnelEvent(String funnel, String step) {
        Log.d(TAG, "funnel " + funnel + ": " + step);
    }

    /** A screen or entry point was shown or used. */
    public static void logScreen(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    /**
     * The flow name of a home-screen action code (NewMainActivity's pending permission request:
     * 1 cutter, 2 merger, 3 mix, 5 Instagram, 6 TikTok download, 7 split, 9 converter, 10 voice
     * changer); other codes log under "HomePage".
     */
    public static String flowName(int code) {
        switch (code) {
            case 1:
                return "CutterFlow";
            case 2:
                return "MergerFlow";
            case 3:
                return "MixFlow";
            case 5:
                return "IGAudioFlow";
            case 6:
                return "TiktokAudioFlow";
            case 7:
                return "AudioSplitFlow";
            case 9:
                return "AudioConverterFlow";
            case 10:
                return "VoiceChangerFlow";
            default:
                return "HomePage";
        }
    }

    /** Logs the event only the first time it happens on this install. */
    public static void logEventOnce(String category, String action) {
        String key = "event_once_" + category + "_" + action;
        if (!Prefs.getBoolean(key, false)) {
            Prefs.putBoolean(key, true);
            logEvent(category, action);
        }
    }

    /** Sends the events logged so far; the device log needs no sending, so this only marks it. */
    public static void report() {
        Log.d(TAG, "report");
    }

    /** Step of the cutter flow. */
    public static void logFlow(String step) {
        logFlowEvent("Cutter", step);
    }

    /** An error of a tool (kind) with its code. */
    public static void logError(int kind, int code) {
        Log.d(TAG, "error " + kind + ": " + code);
    }
}
