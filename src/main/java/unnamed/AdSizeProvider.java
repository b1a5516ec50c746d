package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

/**
 * Size of the adaptive banner for the screen width, and the container the banner currently sits in.
 */
public class AdSizeProvider {
    private static final AdSizeProvider instance = new AdSizeProvider();
    private ViewGroup bannerContainer;

    public static AdSizeProvider getInstance() {
        return instance;
    }

    /** Anchored adaptive banner as wide as the screen. */
    public AdSize getBannerSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
    }

    /** Height of that banner in pixels. */
    public int getBannerHeight(Context context) {
        return getBannerSize(context).getHeightInPixels(context);
    }

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    void setBannerContainer(ViewGroup container) {
        bannerContainer = container;
    }
}
