/*
 * Calling load() asks the placement's network for a BannerAdapter and passes this object as its
 * load listener. The adapter then answers through onAdLoaded or onAdLoadFailed, which clear the
 * loading flag and report either the built view or an error code. Together, loading and ready make
 * load() do nothing while a request is pending or a banner is held. destroy() resets every flag,
 * so the same container can load again afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Loads one banner of a placement and, once loaded, wraps it in the given host layout (whose
 * banner host view is R.id.adcool_ad_view). Tells its AdListener2 the outcome.
 */
public class AdContainer implements BannerAdapter.AdLoadListener {
    private final AdConfigFactory config;
    private final boolean adaptive;
    private final int layoutRes;
    private AdListener2 listener;
    private BannerAdapter adapter;
    private View view;
    private boolean loading;
    private boolean ready;

    public AdContainer(AdConfigFactory config, boolean adaptive, int layoutRes) {
        this.config = config;
        this.adaptive = adaptive;
        this.layoutRes = layoutRes;
    }

    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    public void load() {
        // Ad-free users never start a request, and the listener hears nothing at all.
        if (loading || ready || AdThreadUtils.isAdFree()) {
            return;
        }
        Context context = AdThreadUtils.getContext();
        AdNetworkFactory network = config.getNetwork();
        adapter = network == null ? null : network.createBannerAdapter(context, config.getAdUnitId(), adaptive);
        // With no network or no adapter, the listener gets error -1. The loading flag stays false,
        // so a later load() can try again.
        if (adapter == null) {
            if (listener != null) {
                listener.onAdError(-1);
            }
            return;
        }
        // The flag is set before loadAd, so an adapter that calls back at once still ends with
        // loading false.
        loading = true;
        adapter.loadAd(this);
    }

    @Override
    public void onAdLoaded(BannerAdapter loaded) {
        loading = false;
        Context context = AdThreadUtils.getContext();
        // A null view counts as a failed load and reaches the listener as error 3.
        View adView = loaded.getView(context, 0, 0);
        if (adView == null) {
            onAdLoadFailed(loaded);
            return;
        }
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        ViewGroup host = view.findViewById(R.id.adcool_ad_view);
        // The banner is removed from any earlier parent before it is added. If the layout has no
        // host id, it goes into the inflated root, which must then be a ViewGroup.
        ViewUtils.detach(adView);
        (host != null ? host : (ViewGroup) view).addView(adView);
        ready = true;
        if (listener != null) {
            listener.onAdLoaded(view);
        }
    }

    @Override
    public void onAdLoadFailed(BannerAdapter failed) {
        loading = false;
        if (listener != null) {
            listener.onAdError(3);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public View getView() {
        return view;
    }

    /** Takes the banner off screen but keeps it. */
    public void detach() {
        ViewUtils.detach(view);
    }

    /**
     * With removeView false, the view stays in its parent, but this container drops its reference
     * to it.
     */
    public void destroy(boolean removeView) {
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (removeView) {
            ViewUtils.detach(view);
        }
        view = null;
        ready = false;
        loading = false;
        listener = null;
    }
}
