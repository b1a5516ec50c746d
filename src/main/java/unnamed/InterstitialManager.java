package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shared interstitial loading (through AdManager) for pages that may show one and tracks
 * which pages listen for it.
 */
public class InterstitialManager {
    private static final InterstitialManager instance = new InterstitialManager();
    private final List<Object> listeners = new ArrayList<>();

    public static InterstitialManager getInstance() {
        return instance;
    }

    /** Starts loading an interstitial ahead of use. */
    public void prepare() {
        AdManager.getInstance().preload();
    }

    public synchronized void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Object listener) {
        listeners.remove(listener);
    }
}
