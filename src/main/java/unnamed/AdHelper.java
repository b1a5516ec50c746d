package unnamed;

/**
 * Keeps one preloaded native ad (home exit dialog, result pages). While the ad network fills no
 * ad (stand-in), nothing is loaded and nativeAd stays null.
 */
public class AdHelper {

    public NativeAd nativeAd;

    /** Google's published sample native unit; the app's own unit id is not in the tree. */
    private static final String NATIVE_AD_UNIT = "ca-app-pub-3940256099942544/2247696110";
    /** Hear of each newly loaded ad (result pages waiting for one). */
    final java.util.List<AdLoadCallback<NativeAd>> listeners = new java.util.ArrayList<>();
    private NativeAd loadedAd;
    private boolean loading;

    /** Starts loading an ad if none is loaded or loading. */
    public void load() {
        if (loading || AdThreadUtils.isAdFree()) {
            return;
        }
        if (loadedAd != null && !loadedAd.isShown() && loadedAd.isLoaded() && !loadedAd.isStale()) {
            return;
        }
        android.content.Context context = AdThreadUtils.getContext();
        if (context == null) {
            return;
        }
        loading = true;
        new com.google.android.gms.ads.AdLoader.Builder(context, NATIVE_AD_UNIT)
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                        loading = false;
                        onLoaded(ad);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                        loading = false;
                    }

                    @Override
                    public void onAdClicked() {
                        if (nativeAd != null) {
                            nativeAd.setClicked();
                        }
                    }
                })
                .build()
                .loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /** Binds the loaded ad into a small view (headline) and tells the listeners. */
    private void onLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
        android.widget.TextView view = new android.widget.TextView(AdThreadUtils.getContext());
        view.setText(ad.getHeadline());
        if (loadedAd != null && loadedAd != nativeAd) {
            loadedAd.destroy();
        }
        loadedAd = new NativeAd(ad, view, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        for (AdLoadCallback<NativeAd> listener : new java.util.ArrayList<>(listeners)) {
            listener.onAdLoaded(loadedAd);
        }
    }

    /** Takes over a freshly loaded ad, if one arrived, into nativeAd. */
    public void refresh() {
        if (loadedAd != null && loadedAd != nativeAd && loadedAd.isLoaded() && !loadedAd.isStale()) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = loadedAd;
        }
    }

    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
