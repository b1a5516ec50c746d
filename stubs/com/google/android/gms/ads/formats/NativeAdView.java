// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the pre-v20 native formats), which can't be had here.
// Ads never fill: no native ad is ever handed out.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void destroy() {
    }
}
