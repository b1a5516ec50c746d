// Stand-in for the MoPub SDK (com.mopub:mopub-sdk), which can't be had here (MoPub was shut down). No ad is ever served.
package com.mopub.nativeads;

import android.view.View;

/** Never handed out by the stand-in MoPubNative. */
public abstract class NativeAd {
    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);

    public abstract void renderAdView(View view);

    public abstract void prepare(View view);

    public abstract void destroy();

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
