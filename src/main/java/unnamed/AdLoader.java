package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One rewarded ad: loads at creation, tells its listeners how loading and showing went.
 * Listener events: onAdRetry = loaded (show it now), onAdShown, onUnlockConfirmed = reward earned,
 * onAdUnavailable = closed; a failed load is only recorded (hasFailed).
 */
public class AdLoader {
    private final List<AdLoadListener> listeners = new ArrayList<>();
    private RewardedAd rewardedAd;
    private boolean loading;
    private boolean failed;
    private final Context context;
    private final String adUnitId;

    AdLoader(Context context, String adUnitId, AdLoadListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        attachListener(listener);
        request();
    }

    private void request() {
        loading = true;
        failed = false;
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loading = false;
                rewardedAd = ad;
                for (AdLoadListener l : new ArrayList<>(listeners)) {
                    l.onAdRetry();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Only recorded: a screen waiting for this ad sees hasFailed() and runs out its
                // timeout into the load-failed dialog; no failure counts as a reward.
                loading = false;
                failed = true;
            }
        });
    }

    /** Listener told when the user earned the reward (the cutter's unlocks). */
    public AdLoadListener rewardListener;
    /** False while the owning screen is paused. */
    public boolean active = true;

    /**
     * A rewarded ad for the named placement (e.g. "CutterSpeedAd"); every placement loads the app's
     * rewarded unit. Loading starts at once.
     */
    public AdLoader(Context context, AdLoadListener listener, String placement) {
        this(context, AdLoaderFactory.REWARDED_AD_UNIT, listener);
    }

    /** Loads again when no ad is loaded or loading. */
    public void load() {
        if (rewardedAd == null && !loading) {
            request();
        }
    }

    /** The owning screen resumed. */
    public void resume() {
        active = true;
    }

    /** Drops the loaded ad and all listeners. */
    public void destroy() {
        rewardedAd = null;
        listeners.clear();
        rewardListener = null;
    }

    public boolean isReady() {
        return rewardedAd != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void attachListener(AdLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdLoadListener listener) {
        listeners.remove(listener);
    }

    /** Shows the loaded ad once; does nothing when none is loaded. */
    public void show(Activity activity) {
        final RewardedAd ad = rewardedAd;
        if (ad == null || activity == null) {
            return;
        }
        rewardedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                for (AdLoadListener l : new ArrayList<>(listeners)) {
                    l.onAdShown();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                for (AdLoadListener l : new ArrayList<>(listeners)) {
                    l.onAdUnavailable();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                for (AdLoadListener l : new ArrayList<>(listeners)) {
                    l.onAdUnavailable();
                }
            }
        });
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                for (AdLoadListener l : new ArrayList<>(listeners)) {
                    l.onUnlockConfirmed();
                }
                if (rewardListener != null && !listeners.contains(rewardListener)) {
                    rewardListener.onUnlockConfirmed();
                }
            }
        });
    }

    public interface AdLoadListener {
        /** Loading failed with the network's error code. */
        void onAdRewarded(int errorCode);

        /** The user earned the reward. */
        void onUnlockConfirmed();

        /** The ad was closed (or could not be shown). */
        void onAdUnavailable();

        void onAdShown();

        /** The ad is loaded and may be shown now. */
        void onAdRetry();
    }
}
