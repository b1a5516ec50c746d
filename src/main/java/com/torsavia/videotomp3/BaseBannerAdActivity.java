/*
 * Base screen that shows a banner ad in bannerContainer unless the preference flag marks ads as
 * removed, and follows BillingManager to hide the banner when that changes. Subclasses call
 * initBanner after setting their layout to find the container, and onResume loads the banner. When
 * shouldScheduleFinishAd is true, onCreate posts a delayed task that releases the shared splash
 * and ad objects. That task is cancelled when FinishActivity opens, when the screen stops while
 * finishing, and in onDestroy.
 */
package com.torsavia.videotomp3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.BaseMediaBean;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AdManager;
import unnamed.AdSizeProvider;
import unnamed.BannerAdHelper;
import unnamed.BillingManager;
import unnamed.Prefs;
import unnamed.ProFeatures;
import unnamed.SplashNativeAdHolder;

public abstract class BaseBannerAdActivity extends BaseActivity implements BillingManager.BillingListener {

    /**
     * Made on first load and released and cleared in onStop while finishing or in onDestroy;
     * clearing it stops a second release.
     */
    private BannerAdHelper bannerHelper;

    /**
     * loadBanner does nothing while this is null, so no banner loads before initBanner or a
     * subclass sets it.
     */
    protected ViewGroup bannerContainer;

    protected boolean adRemoved;

    /**
     * Set only when the release task is scheduled; the removeCallbacks calls refer to this same
     * instance.
     */
    private Runnable finishAdTask;

    private static void releaseAdResources() {
        SplashNativeAdHolder.getInstance().release();
        AdManager.getInstance().release();
    }

    private void loadBanner() {
        if (bannerContainer == null || adRemoved) {
            return;
        }

        if (bannerHelper == null) {
            bannerHelper = new BannerAdHelper();
        }

        // Nothing is shown when this container is the one AdSizeProvider already holds as the
        // banner container.
        if (bannerContainer == AdSizeProvider.getInstance().getBannerContainer()) {
            return;
        }

        bannerHelper.show(this, bannerContainer, null);
    }

    public void refreshBanner() {
        if (isFinishing()) {
            return;
        }

        loadBanner();
    }

    @Override
    public void onPurchaseStateChanged(BillingManager.PurchaseState state) {
        // Check if ads were removed after purchase state change
        adRemoved = Prefs.getBoolean("kmgJSgyY", false);
        // Only hides; a false flag never shows the banner again.
        if (adRemoved) {
            hideBanner(true);
        }
    }

    @Override
    public void onPurchaseChanged(int type, boolean success, int errorCode) {
        onUnlockResult(success);
    }

    /** Hook for screens that unlock a feature by purchase; success true when it went through. */
    protected void onUnlockResult(boolean success) {
    }

    protected void hideBanner(boolean hideLayout) {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for screens that rearrange themselves when the ad area changes; visible true means the
     * ads are gone (Pro). Empty by default.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    protected void openFinishActivity(BaseMediaBean bean, String videoPath, boolean waitForSplash) {
        if (finishAdTask != null) {
            MyApplication.getInstance().removeCallbacks(finishAdTask);
        }

        FinishActivity.start(this, bean, videoPath, waitForSplash);
    }

    /**
     * Must run after the content view is set, since the container is found by id.
     */
    protected void initBanner() {
        if (bannerContainer == null) {
            bannerContainer = findViewById(R.id.bc);
        }

        // Hide banner if already removed
        if (adRemoved) {
            hideBanner(false);
        }
    }

    protected boolean shouldScheduleFinishAd() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BillingManager.getInstance().addListener(this);

        adRemoved = Prefs.getBoolean("kmgJSgyY", false);
        if (!adRemoved) {
            if (shouldScheduleFinishAd()) {
                // The delay comes from the "finishAdDelayTime" setting and is 0 when it is absent.
                finishAdTask = BaseBannerAdActivity::releaseAdResources;
                MyApplication.getInstance().postDelayed(
					    finishAdTask, ProFeatures.getInstance().getValue("finishAdDelayTime", 0)
				    );
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bannerHelper != null) {
            bannerHelper.release(bannerContainer);
            bannerHelper = null;
        }

        if (finishAdTask != null) {
            MyApplication.getInstance().removeCallbacks(finishAdTask);
        }

        BillingManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadBanner();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases early when the screen is closing, so the banner is freed before onDestroy,
        // which then skips it because the helper is null.
        if (isFinishing()) {
            if (bannerHelper != null) {
                bannerHelper.release(bannerContainer);
                bannerHelper = null;
            }

            if (finishAdTask != null) {
                MyApplication.getInstance().removeCallbacks(finishAdTask);
            }
        }
    }
}
