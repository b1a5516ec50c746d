package unnamed;

/** Entry to the app's native-ad pool (see AdHelper). */
public class AdManager {

    private static final AdHelper helper = new AdHelper();
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public static AdHelper getHelper() {
        return helper;
    }

    /** Drops the pooled ad. */
    public void release() {
        helper.release();
    }

    private final InterstitialAdPool interstitials = new InterstitialAdPool();

    /** Starts loading a native ad for the result pages. */
    public void load() {
        helper.load();
    }

    /** Loads ahead: a native ad and an interstitial. */
    public void preload() {
        helper.load();
        interstitials.preload();
    }

    /** The newest loaded native ad, or null. */
    public NativeAd getLoadedAd() {
        helper.refresh();
        return helper.nativeAd;
    }

    /** A page shows the ad: it is used up, so the next one starts loading. */
    public void onAdShown(NativeAd ad) {
        if (ad != null) {
            ad.setShown();
        }
        helper.load();
    }

    public void addListener(AdLoadCallback<NativeAd> listener) {
        if (listener != null && !helper.listeners.contains(listener)) {
            helper.listeners.add(listener);
        }
    }

    public void removeListener(AdLoadCallback<NativeAd> listener) {
        helper.listeners.remove(listener);
    }

    /** Listener of the pooled interstitial (null detaches). */
    public void setListener(InterstitialAdLoader.Listener listener) {
        interstitials.setListener(listener);
    }

    /** The loaded interstitial, or null when none is ready. */
    public InterstitialAdLoader getInterstitialLoader() {
        return interstitials.getReadyLoader();
    }

    /** The pooled interstitial, loading one for the listener if none is ready. */
    public InterstitialAdLoader getAdLoader(InterstitialAdLoader.Listener listener) {
        return interstitials.getLoader(listener);
    }
}
