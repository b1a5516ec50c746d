package unnamed;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Keeps at most one interstitial loader: hands out the ready one, starts a new one when the last
 * one failed, expired or was shown.
 */
public class InterstitialAdPool {
    /** Google's published sample interstitial unit; the app's own unit id is not in the tree. */
    private static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";
    private InterstitialAdLoader loader;
    private InterstitialAdLoader.Listener listener;

    String getAdUnitId() {
        return INTERSTITIAL_AD_UNIT;
    }

    void preload() {
        if (AdThreadUtils.isAdFree()) {
            return;
        }
        if (loader == null || loader.isFinished() || loader.isExpired()) {
            startLoader();
        }
    }

    InterstitialAdLoader getReadyLoader() {
        if (loader != null && loader.isReady() && !loader.isExpired()) {
            return loader;
        }
        return null;
    }

    InterstitialAdLoader getLoader(InterstitialAdLoader.Listener listener) {
        this.listener = listener;
        if (loader == null || loader.isFinished() || loader.isExpired()) {
            startLoader();
        } else {
            loader.setListener(listener);
        }
        return loader;
    }

    void setListener(InterstitialAdLoader.Listener listener) {
        this.listener = listener;
        if (loader != null) {
            loader.setListener(listener);
        }
    }

    private void startLoader() {
        if (loader != null) {
            InterstitialAdLoader old = loader;
            loader = null;
            old.finish();
        }
        Queue<String> ids = new LinkedList<>();
        ids.add(getAdUnitId());
        loader = new InterstitialAdLoader(this, ids);
        loader.setListener(listener);
        loader.load();
    }

    void onLoaderLoaded(InterstitialAdLoader l) {
    }

    void onLoaderFailed(InterstitialAdLoader l) {
    }

    void onLoaderShown(InterstitialAdLoader l) {
    }

    void onLoaderDismissed(InterstitialAdLoader l) {
    }

    /** A finished loader (failed, dismissed, dropped) leaves the pool. */
    void onLoaderFinished(InterstitialAdLoader l) {
        if (l == loader) {
            loader = null;
        }
    }
}
