package unnamed;

/**
 * The splash (app-open) ad being loaded for the start page. The ad network can't be had, so it
 * never becomes ready.
 */
public class SplashAd {

    /** Hears the splash ad's load result and events. */
    public interface Listener extends AdCallback {
    }

    private Listener listener;

    public boolean isReady() {
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
