// Stand-in for the com.cc.promote library's ad loader glue, which can't be had here. No ad is ever loaded.
package com.cc.promote.facebook;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

public class NativeAdData {
    public NativeAd nativeAd;
    public Bitmap iconBitmap;
}
