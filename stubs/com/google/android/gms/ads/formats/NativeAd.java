// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the pre-v20 native formats), which can't be had here.
// Ads never fill: no native ad is ever handed out.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
