package unnamed;

/**
 * Loads the splash ad. With no ad network (stand-in) no splash ad can be shown, so the splash
 * takes its fixed-time path.
 */
public class SplashAdManager {

    private static final SplashAdManager instance = new SplashAdManager();

    public static SplashAdManager getInstance() {
        return instance;
    }

    /** Whether a splash ad may be requested on this start. */
    public boolean canShow() {
        return false;
    }

    /** Starts loading; the listener hears the result. */
    public SplashAd load(SplashAd.Listener listener) {
        SplashAd ad = new SplashAd();
        ad.setListener(listener);
        return ad;
    }
}
