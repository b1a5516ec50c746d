// Stand-in for the MoPub SDK (com.mopub:mopub-sdk), which can't be had here (MoPub was shut down). No ad is ever served.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
