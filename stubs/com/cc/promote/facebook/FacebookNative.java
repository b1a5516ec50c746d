// Stand-in for the com.cc.promote library's ad loader glue, which can't be had here. No ad is ever loaded.
package com.cc.promote.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** loadingAd always reports loadFailed, on the main thread. */
public class FacebookNative {
    public void loadingAd(Context context, String placementId, final NativeAdListener listener, boolean loadCover, boolean loadIcon) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.loadFailed();
                }
            }
        });
    }

    public void destroy(NativeAdData data) {
        if (data != null && data.nativeAd != null) {
            data.nativeAd.destroy();
        }
    }

    public interface NativeAdListener {
        void loadFailed();

        void update(NativeAdData nativeAd);
    }
}
