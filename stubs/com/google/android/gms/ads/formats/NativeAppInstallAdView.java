// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the pre-v20 native formats), which can't be had here.
// Ads never fill: no native ad is ever handed out.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView view) {
    }
}
