/*
 * Shows the splash screen, logs launch analytics and starts the title and Lottie animations, then
 * opens the main screen through UiUtils.startMain. The hand-off happens on whichever comes first:
 * a delayed handler message or a callback from the splash ad loader. Both routes meet in
 * finishSplash, whose boolean is true on the ad-ready route and false on timeout or failure.
 * Pending messages and the loader's listener are cleared when the activity is finishing or
 * destroyed, so no late callback reaches it.
 */
package com.torsavia.videotomp3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torsavia.videotomp3.application.BaseActivity;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdSwitch;
import unnamed.AnalyticsLogger;
import unnamed.LaunchTracker;
import unnamed.NetworkUtils;
import unnamed.Prefs;
import unnamed.SplashAd;
import unnamed.SplashAdManager;
import unnamed.StartupInitializer;
import unnamed.UiUtils;

public class SplashActivity extends BaseActivity implements SplashAd.Listener, AdCallback {

    /**
     * Loader from SplashAdManager; null when no ad was requested or after teardown has detached
     * its listener.
     */
    private SplashAd adLoader;
    /**
     * Overwritten in onCreate from a stored preference that defaults to true, then published to
     * AppState.
     */
    private boolean coldStart = true;

    /**
     * Bound to the main looper so delayed finishes run on the UI thread; message 0 finishes with
     * false.
     */
    private Handler splashHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what == 1: the splash ad is ready to be shown
            handleFinish(SplashActivity.this, msg.what == 1);
        }
    };

    static void handleFinish(SplashActivity activity, boolean finish) {
        activity.finishSplash(finish);
    }

    /**
     * If finish() already ran, for example because an ad callback and a timeout both arrived,
     * isFinishing is true and the second call returns without starting the main screen again.
     */
    private void finishSplash(boolean launchMain) {
        if (isFinishing()) {
            return;
        }
        // Zero animation resources suppress the exit transition.
        overridePendingTransition(0, 0);
        UiUtils.startMain(this, launchMain, false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtils.setupWindow(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        com.torsavia.videotomp3.application.ActivityRegistry.register(this);
        coldStart = Prefs.getBoolean("qaU9l5Yt", true);
        com.torsavia.videotomp3.application.AppState.getInstance().setColdStart(coldStart);

        trackSplashEvents();
        startAnimations();
        
        if (shouldShowAd()) {
            // Fallback: if the loader neither calls back nor reports ready, message 0 proceeds
            // with false once the configured splash timeout elapses.
            splashHandler.sendEmptyMessageDelayed(0, AdConfig.getInstance().getSplashTimeout());
            adLoader = SplashAdManager.getInstance().load(this);
            // An ad that is already loaded replaces the timeout with a short 500 ms delay that
            // proceeds with true.
            if (adLoader.isReady()) {
                splashHandler.removeMessages(0);
                splashHandler.sendEmptyMessageDelayed(1, 500);
            }
        } else {
            // Without an ad the splash always lasts a fixed 4000 ms, then proceeds with false.
            splashHandler.sendEmptyMessageDelayed(0, 4000);
        }

        StartupInitializer.initialize(this);
        LaunchTracker.onLaunch(this);
        com.torsavia.videotomp3.ringtone.RingtoneDataManager.getInstance().getCategories();
    }

    private boolean shouldShowAd() {
        // No ad when a stored flag is set, when there is no network, or when the ad switch or the
        // manager disallows it.
        if (Prefs.getBoolean("kmgJSgyY", false)) {
            return false;
        }
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            return false;
        }
        return AdSwitch.isEnabled() && SplashAdManager.getInstance().canShow();
    }

    private void trackSplashEvents() {
        AnalyticsLogger.logEvent("Splash_Show", com.torsavia.videotomp3.application.AppState.getInstance().isNewUser() ? "Splash_NewUser" : "Splash_OldUser");
        AnalyticsLogger.logEvent("All_Cutter_Flow_0", "Splash_Show");
        AnalyticsLogger.logEvent("CutterFlow", "Splash");
        AnalyticsLogger.logFlowEvent("N_Cutter_Flow_2", "Splash");
        AnalyticsLogger.logEvent("MergerFlow", "Splash");
        AnalyticsLogger.logFunnelEvent("MergerFlow", "Splash");
        AnalyticsLogger.logEvent("MixFlow", "Splash");
        AnalyticsLogger.logFunnelEvent("MixFlow", "Splash");
        AnalyticsLogger.logEvent("TiktokAudioFlow", "Splash");
        AnalyticsLogger.logFunnelEvent("TiktokAudioFlow", "Splash");
        AnalyticsLogger.logEvent("IGAudioFlow", "Splash");
        AnalyticsLogger.logFunnelEvent("IGAudioFlow", "Splash");
        AnalyticsLogger.logEvent("AudioSplitFlow", "Splash");
        AnalyticsLogger.logFunnelEvent("AudioSplitFlow", "Splash");
    }

    private void startAnimations() {
        AppCompatTextView tvAppName = findViewById(R.id.tv_app_name);
        if (tvAppName != null) {
            ViewPropertyAnimator animate = tvAppName.animate();
            if (animate == null) {
                tvAppName.setAlpha(1f);
                tvAppName.setScaleX(1f);
                tvAppName.setScaleY(1f);
                return;
            } else {
                animate.scaleX(1)
                        .scaleY(1)
                        .alpha(1)
                        .setDuration(2000)
                        .start();
            }
        }

        LottieAnimationView splashLottie = findViewById(R.id.iv_splash);
        if (splashLottie != null) {
            // A repeat count of -1 loops the animation indefinitely.
            splashLottie.setRepeatCount(-1);
            splashLottie.setAnimation("splash.json");
            splashLottie.playAnimation();
            UiUtils.applyMargin(splashLottie, UiUtils.dpToPx(this, 36));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when leaving for good; a temporary pause keeps the timeout and ad
        // listener alive.
        if (isFinishing()) {
            if (adLoader != null) {
                adLoader.setListener(null);
                adLoader = null;
            }
            splashHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.setListener(null);
            adLoader = null;
        }
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAdLoaded() {
        // Cancels the pending timeout so it cannot fire after the hand-off.
        splashHandler.removeCallbacksAndMessages(null);
        finishSplash(true);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Failure takes the same non-ad route as a timeout.
        splashHandler.removeCallbacksAndMessages(null);
        finishSplash(false);
    }

    /**
     * Closing and clicking need no handling on the splash screen.
     */
    @Override public void onAdClosed() {}
    @Override public void onAdClicked() {}
}
