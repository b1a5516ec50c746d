package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torsavia.videotomp3.application.MyApplication;

/**
 * Main-thread helper of the ad code: the application context, a main handler, whether ads are
 * off for this user (Pro), and whether a full-screen ad is on screen right now.
 */
public class AdThreadUtils {
    private static final String TAG = "AdThreadUtils";
    private static final AdThreadUtils instance = new AdThreadUtils();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean fullScreenAdShowing;

    public static AdThreadUtils getInstance() {
        return instance;
    }

    public static Context getContext() {
        return MyApplication.getAppContext();
    }

    /** Pro users (pref "kmgJSgyY", written by BillingManager) get no ads. */
    public static boolean isAdFree() {
        return Prefs.getBoolean("kmgJSgyY", false);
    }

    public static Thread current() {
        return Thread.currentThread();
    }

    /** Ad views must be driven from the main thread; a call from elsewhere is logged. */
    public static void verify(Thread thread) {
        if (thread != Looper.getMainLooper().getThread()) {
            Log.w(TAG, "ad call off the main thread: " + thread.getName());
        }
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void cancel(Runnable task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public void onFullScreenAdShown() {
        fullScreenAdShowing = true;
    }

    public void onFullScreenAdDismissed() {
        fullScreenAdShowing = false;
    }

    public boolean isFullScreenAdShowing() {
        return fullScreenAdShowing;
    }
}
