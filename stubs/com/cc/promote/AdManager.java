// Stand-in for the com.cc.promote library's splash AdManager (the library can't be had).
// No ad network is present: no ad is ever loaded or shown, and the splash waits its plain delay.
package com.cc.promote;

import android.app.Activity;
import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public boolean shouldShowSplash(Context context) {
        return true;
    }

    public boolean canShowAd(Context context) {
        return false;
    }

    public boolean hasLoadedAd(Context context) {
        return false;
    }

    public void loadAd(Context context, String adUnitId) {
    }

    public void showAd(Activity activity) {
    }

    /** Splash delay in ms. */
    public long getSplashDelay(Context context) {
        return 2000L;
    }
}
