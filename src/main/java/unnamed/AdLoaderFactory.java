package unnamed;

import com.torsavia.videotomp3.application.MyApplication;

/**
 * Makes rewarded-ad loaders for the unlock dialogs; each new loader starts loading at once.
 */
public class AdLoaderFactory {
    /** Google's published sample rewarded unit; the app's own unit id is not in the tree. */
    static final String REWARDED_AD_UNIT = "ca-app-pub-3940256099942544/5224354917";
    private static AdLoaderFactory instance;

    public static synchronized AdLoaderFactory getInstance() {
        if (instance == null) {
            instance = new AdLoaderFactory();
        }
        return instance;
    }

    public AdLoader createLoader(AdLoader.AdLoadListener listener) {
        return new AdLoader(MyApplication.getAppContext(), REWARDED_AD_UNIT, listener);
    }
}
