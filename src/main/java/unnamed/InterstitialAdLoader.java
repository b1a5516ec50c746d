/*
 * Loads one interstitial by trying ad unit ids from a queue in turn until one succeeds or the
 * queue runs out, then shows it at most once. load posts a 120-second timeout and calls loadNext.
 * For each id, loadNext first uses a cached NativeAdAdapter from AdCache and otherwise requests a
 * Google Mobile Ads InterstitialAd. Both success paths cancel the timeout, stamp the load time and
 * notify the pool before the listener. Every failure ends in notifyFailed, which reports the
 * failure and calls finish. finish is terminal: it drops the listener and both ad references and
 * tells the pool.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Queue;

public class InterstitialAdLoader {

    private Listener listener;
    private InterstitialAd interstitialAd;
    private final InterstitialAdPool manager;
    private final String adUnitId;
    /**
     * Stays 0 until an ad loads, then holds the load time. onTimeout uses it to tell whether
     * loading already succeeded, and isExpired measures age from it.
     */
    private long loadedAtMillis;
    private boolean shown;
    /**
     * Ids are removed by poll as they are tried, so the queue object passed in shrinks as loading
     * proceeds.
     */
    private final Queue<String> pendingIds;
    private Runnable timeoutTask;
    private NativeAdAdapter fallbackAd;
    private boolean finished;
    /**
     * Keeps the most recent failure code, so the final failure reports the last cause seen. It
     * stays -1000 if nothing was recorded.
     */
    private int lastErrorCode = -1000;
    private int attemptIndex = -1;

    InterstitialAdLoader(InterstitialAdPool container, Queue<String> queue) {
        this.manager = container;
        this.pendingIds = queue;
        this.adUnitId = container.getAdUnitId();
    }

    InterstitialAdLoader(InterstitialAdPool container, AdConfigFactory factory) {
        this(container, factory.getAdUnitIds());
    }

    private void clearInterstitial() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    private void destroyFallbackAd() {
        if (fallbackAd != null) {
            fallbackAd.destroy();
            fallbackAd = null;
        }
    }

    private void onLoadTimeout() {
        notifyFailed(-1000);
    }

    private void onTimeout() {
        // The timeout reports failure code 10086 only if the loader has neither finished nor
        // loaded an ad by the time it fires.
        if (!finished && loadedAtMillis == 0) {
            notifyFailed(10086);
        }
    }

    private void loadAdUnit(String adUnitId) {
        Context ctx = AdThreadUtils.getContext();
        AdObject cached = AdCache.get(ctx, adUnitId);
        // No cache entry leads to a network request. An entry whose ad is null skips straight to
        // the next id.
        if (cached == null) {
            requestInterstitial(adUnitId);
            return;
        }
        NativeAdAdapter adapter = (NativeAdAdapter) cached.ad;
        if (adapter != null) {
            useCachedAd(adapter);
        } else {
            loadNext();
        }
    }

    private void requestInterstitial(String adUnitId) {
        Context ctx = AdThreadUtils.getContext();
        if (interstitialAd != null) {
            clearInterstitial();
        }
        // A finished loader issues no more requests. With a null context the chain stops without
        // notifying anyone, and the pending timeout reports the failure later.
        if (ctx == null || finished) {
            return;
        }
        try {
            InterstitialAd.load(ctx, adUnitId, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            onInterstitialLoaded(ad);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            // On failure, the SDK error code is remembered and the next id is
                            // tried.
                            clearInterstitial();
                            lastErrorCode = error.getCode();
                            loadNext();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous exception from load is recorded as 10087, and the next id is tried.
            lastErrorCode = 10087;
            loadNext();
        }
    }

    private void loadNext() {
        attemptIndex++;

        String nextId = pendingIds.poll();
        // An empty queue ends loading with the last recorded error. Example: with queue [A, "",
        // B], A fails with code 3, the empty id is skipped, B fails with code 2, and poll returns
        // null, so notifyFailed(2) runs.
        if (nextId == null) {
            notifyFailed(lastErrorCode);
            return;
        }
        if (!TextUtils.isEmpty(nextId)) {
            loadAdUnit(nextId);
        } else {
            loadNext();
        }
    }

    private void useCachedAd(NativeAdAdapter nativeAdAdapter) {
        // A different earlier fallback is destroyed before it is replaced. The same instance
        // passed again is kept as is.
        if (fallbackAd != null && fallbackAd != nativeAdAdapter) {
            destroyFallbackAd();
        }
        nativeAdAdapter.setCallback(new NativeAdAdapter.Callback() {
        });
        // Cancelling here stops onTimeout from reporting a failure after this success.
        AdThreadUtils.getInstance().cancel(this.timeoutTask);
        loadedAtMillis = System.currentTimeMillis();
        fallbackAd = nativeAdAdapter;
        if (manager != null) {
            manager.onLoaderLoaded(this);
        }
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void notifyFailed(int i) {
        // The timeout is cancelled first, then the listener and then the pool are told, and finish
        // clears state last.
        AdThreadUtils.getInstance().cancel(this.timeoutTask);

        if (this.listener != null) {
            this.listener.onAdFailedToLoad(i);
        }
        if (this.manager != null) {
            this.manager.onLoaderFailed(this);
        }
        finish();
    }

    private void onInterstitialLoaded(InterstitialAd ad) {
        AdThreadUtils.getInstance().cancel(this.timeoutTask);

        loadedAtMillis = System.currentTimeMillis();
        interstitialAd = ad;
        if (manager != null) {
            manager.onLoaderLoaded(this);
        }
        if (listener != null) {
            listener.onAdLoaded();
        }
        // The full-screen callback is attached right after load, so it is in place before show can
        // be called.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdThreadUtils.getInstance().onFullScreenAdShown();
                super.onAdShowedFullScreenContent();
                if (manager != null) {
                    manager.onLoaderShown(InterstitialAdLoader.this);
                }
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show is reported as shown and then hidden, so the listener and pool
                // both see a complete cycle before finish runs.
                super.onAdFailedToShowFullScreenContent(adError);
                if (listener != null) {
                    listener.onAdShown();
                    listener.onAdHidden();
                }
                if (manager != null) {
                    manager.onLoaderShown(InterstitialAdLoader.this);
                    manager.onLoaderDismissed(InterstitialAdLoader.this);
                }
                finish();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdThreadUtils.getInstance().onFullScreenAdDismissed();
                super.onAdDismissedFullScreenContent();
                if (listener != null) {
                    // The listener is notified before finish, because finish nulls it.
                    listener.onAdHidden();
                }
                finish();
                if (manager != null) {
                    manager.onLoaderDismissed(InterstitialAdLoader.this);
                }
            }
        });
    }

    public void finish() {
        // After this, requestInterstitial does nothing and isReady returns false.
        finished = true;
        listener = null;
        clearInterstitial();
        destroyFallbackAd();
        if (manager != null) {
            manager.onLoaderFinished(this);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isExpired() {
        // an ad loaded more than 30 minutes ago counts as expired
        if (loadedAtMillis > 0) {
            // Example: an ad loaded 31 minutes ago is 1,860,000 ms old, which exceeds 1,800,000,
            // so it is expired. A loader that never loaded is never expired.
            return System.currentTimeMillis() - loadedAtMillis > 1800000;
        }
        return false;
    }

    public boolean isReady() {
        return interstitialAd != null || fallbackAd != null;
    }

    public void load() {
        // In ad-free mode, load returns without posting a timeout or notifying anyone.
        if (AdThreadUtils.isAdFree()) {
            return;
        }
        if (PlatformChecks.isRestricted()) {
            // On a restricted platform, no request is made; failure code -1000 is reported after 1
            // second.
            AdThreadUtils.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadTimeout();
                }
            }, 1000);
        } else {
            // The runnable is created once and reused, so the reference passed to cancel is the
            // same one that was posted.
            if (timeoutTask == null) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        onTimeout();
                    }
                };
            }
            AdThreadUtils.getInstance().postDelayed(timeoutTask, 120000);
            loadNext();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean show(Activity activity) {
        // Because && binds tighter than ||, being offline blocks showing only when the config
        // requires an online connection.
        if (activity == null || AdThreadUtils.isAdFree() || !NetworkUtils.isNetworkConnected(AdThreadUtils.getContext()) && ConfigManager.getInstance().isShowOnlyOnline()) {
            return false;
        }
        // A loader shows at most once, because shown is never reset.
        if (!isReady() || shown) {
            return false;
        }
        InterstitialAd ad = interstitialAd;
        // The Google interstitial takes priority over the cached fallback ad.
        if (ad != null) {
            ad.show(activity);
        } else {
            NativeAdAdapter adapter = fallbackAd;
            if (adapter != null) {
                adapter.show(activity);
            }
        }
        shown = true;
        return true;
    }

    public interface Listener {

        void onAdShown();

        void onAdHidden();

        void onAdFailedToLoad(int errorCode);

        void onAdLoaded();
    }

}
