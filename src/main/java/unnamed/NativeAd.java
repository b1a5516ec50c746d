package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded native ad as a ready-made view plus the layout params to add it with.
 */
public class NativeAd {
    /** An ad older than this is not shown any more. */
    private static final long STALE_MILLIS = 30 * 60 * 1000L;

    public View adView;
    public ViewGroup.LayoutParams layoutParams;
    private final long loadedAt = System.currentTimeMillis();
    private com.google.android.gms.ads.nativead.NativeAd source;
    private boolean shown;
    private boolean clicked;

    NativeAd(com.google.android.gms.ads.nativead.NativeAd source, View adView, ViewGroup.LayoutParams layoutParams) {
        this.source = source;
        this.adView = adView;
        this.layoutParams = layoutParams;
    }

    public boolean isLoaded() {
        return adView != null;
    }

    public View getAdView() {
        return adView;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isShown() {
        return shown;
    }

    void setShown() {
        shown = true;
    }

    public boolean isClicked() {
        return clicked;
    }

    void setClicked() {
        clicked = true;
    }

    public boolean isStale() {
        return System.currentTimeMillis() - loadedAt > STALE_MILLIS;
    }

    /** Takes the view off its parent but keeps the ad. */
    public void release() {
        ViewUtils.detach(adView);
    }

    public void destroy() {
        ViewUtils.detach(adView);
        if (source != null) {
            source.destroy();
            source = null;
        }
        adView = null;
    }
}
