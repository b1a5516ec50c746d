package unnamed;

/** Ad settings normally delivered by remote config; defaults here. */
public class AdConfig {

    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    /** How long the splash waits for its ad, in ms. */
    public long getSplashTimeout() {
        return 8000L;
    }

    /** Remote on/off flags by name; none is on by default (the remote config can't be had). */
    public static boolean isActive(String key) {
        return false;
    }
}
