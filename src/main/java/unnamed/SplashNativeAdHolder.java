package unnamed;

/** Holds the native ad loaded during the splash for the start page (none without an ad network). */
public class SplashNativeAdHolder {

    private static final SplashNativeAdHolder instance = new SplashNativeAdHolder();

    public static SplashNativeAdHolder getInstance() {
        return instance;
    }

    public void release() {
    }
}
