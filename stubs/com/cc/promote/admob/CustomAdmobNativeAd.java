// Stand-in for the com.cc.promote library's ad loader glue, which can't be had here. No ad is ever loaded.
package com.cc.promote.admob;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** Wraps a loaded AdMob native ad and loads its images; the stand-in AdMob never hands one out. */
public class CustomAdmobNativeAd {
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    public CustomAdmobNativeAd(Context context, NativeAppInstallAd ad) {
        this.appInstallAd = ad;
    }

    public CustomAdmobNativeAd(Context context, NativeContentAd ad) {
        this.contentAd = ad;
    }

    public void load(LoadListener listener) {
        load(false, listener);
    }

    public void load(boolean loadCover, LoadListener listener) {
        if (listener != null) {
            listener.loadFailed(this);
        }
    }

    public NativeAppInstallAd getAppInstallAd() {
        return appInstallAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    public CharSequence getHeadline() {
        return appInstallAd != null ? appInstallAd.getHeadline() : contentAd != null ? contentAd.getHeadline() : "";
    }

    public CharSequence getBody() {
        return appInstallAd != null ? appInstallAd.getBody() : contentAd != null ? contentAd.getBody() : "";
    }

    public CharSequence getCallToAction() {
        return appInstallAd != null ? appInstallAd.getCallToAction() : contentAd != null ? contentAd.getCallToAction() : "";
    }

    public Bitmap getIconBitmap() {
        return null;
    }

    public void destroy() {
        if (appInstallAd != null) {
            appInstallAd.destroy();
        }
        if (contentAd != null) {
            contentAd.destroy();
        }
        appInstallAd = null;
        contentAd = null;
    }

    public interface LoadListener {
        void loadSuccess(CustomAdmobNativeAd ad);

        void loadFailed(CustomAdmobNativeAd ad);
    }
}
