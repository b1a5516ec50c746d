/*
 * Wraps an ad loader built from the manager's ad config and registers itself as that loader's
 * listener, so load errors and clicks come back here. Its state lives in loadTimeMillis, which
 * isStale and isLoaded both read: 0 before any load, -1 after a failure or destroy, and any
 * positive value is treated as a load time. The ResourceListener callback hears only about load
 * failures. release is the full teardown: it destroys the wrapper and then releases and drops the
 * loader.
 */
package unnamed;

import android.view.View;

/**
 * Holds an ad loaded through an {@link AdContainer} and tracks its load time, clicks and expiry.
 */
public class AdWrapper<Ad extends AdWrapper> implements ManagedResource, AdListener2 {
    protected AdManager container;
    private boolean clicked;
    private AdContainer loader;
    private View adView = null;
    private ResourceListener<Ad> callback;
    /**
     * 0 means no load yet and -1 means dead; positive values are compared against the clock as
     * milliseconds.
     */
    private long loadTimeMillis = 0;

    public AdWrapper(AdManager container, boolean createHighEcpmMediaView, int layout, int mediaViewId) {
        this.container = container;
        this.loader = new AdContainer(container.getAdConfig(), createHighEcpmMediaView, layout, mediaViewId);
        this.loader.setListener(this);
    }

    private boolean isDestroyed() {
        return this.loadTimeMillis == -1;
    }

    @Override
    public void onAdError(int errorCode) {
        ResourceListener<Ad> resourceListener = this.callback;
        if (resourceListener != null) {
            // The unchecked cast depends on Ad being the concrete subclass that extends this
            // wrapper.
            resourceListener.onLoadFailed((Ad) this);
        }
        this.loadTimeMillis = -1L;
    }

    @Override // unnamed.ManagedResource
    public boolean isStale() {
        if (isDestroyed()) {
            return true;
        }
        // an ad loaded more than 30 minutes ago counts as stale
        long times = this.loadTimeMillis;
        // Examples: loadTimeMillis 0 gives not stale; loaded exactly 1,800,000 ms ago gives not
        // stale; loaded 1,800,001 ms ago gives stale.
        if (times <= 0 || System.currentTimeMillis() - this.loadTimeMillis <= 1800000) {
            return false;
        }
        return true;
    }

    @Override // unnamed.ManagedResource
    public boolean isLoaded() {
        return this.loadTimeMillis > 0 && this.loader != null;
    }

    @Override // unnamed.ManagedResource
    public void preload() {
        this.loader.load();
    }

    public void release() {
        // destroy runs first so the wrapper leaves the container and its callback is cleared
        // before the loader goes. Nulling the loader then makes isLoaded false and lets a second
        // release skip this step.
        destroy();
        AdContainer adContainer = this.loader;
        if (adContainer != null) {
            adContainer.release(false);
            this.loader = null;
        }
    }


    @Override // unnamed.ManagedResource
    public boolean destroy() {
        invalidate();
        this.container.remove(this);
        this.callback = null;
        this.loadTimeMillis = -1L;
        // Always returns false.
        return false;
    }

    public View getAdView() {
        return this.adView;
    }

    public boolean isClicked() {
        return this.clicked;
    }

    @Override // unnamed.AdListener2
    public void onAdClicked() {
        this.clicked = true;
    }

    void setCallback(ResourceListener<Ad> resourceListener) {
        this.callback = resourceListener;
    }

    protected void invalidate() {
        this.loadTimeMillis = -1L;
    }

    protected View wrapView(View view) {
        return view;
    }


    @Override // unnamed.AdListener2
    public void onAdLoaded(View view) {
    }
}
