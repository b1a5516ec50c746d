/*
 * Adapts Google AdMob native app-install and content ads into a banner custom event for MoPub.
 * loadBanner reads sizing, layout and cover options from the local extras, then loadAd starts an
 * AdLoader request whose callbacks go to the inner listener. That listener wraps each loaded ad in
 * a CustomAdmobNativeAd, calls its load method and gets a result in loadSuccess or loadFailed.
 * Both post to the main-thread handler, where loadAdmobNativeAdView builds the view handed to
 * MoPub. onInvalidate nulls context and uiHandler, and every callback checks both, so callbacks
 * that arrive after invalidation do nothing.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.admob.CustomAdmobNativeAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.util.Views;

import java.util.Map;

import com.cc.promote.utils.AppUtils;
import unnamed.CoverSizeChangeListener;
import unnamed.DisplayUtils;

public class AdmobNativeBanner extends CustomEventBanner {

    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    private NativeAdView adView;
    private CustomAdmobNativeAd customAdmobNativeAd;
    /**
     * Created in loadBanner on the context's main looper; null before a load starts and after
     * onInvalidate, and the listener callbacks treat null as a signal to stop.
     */
    private Handler uiHandler;
    private Context context;
    private static final String AD_UNIT_ID_KEY = "adUnitID";

    /**
     * Layout inflated for the ad; it may omit any of the view ids looked up in
     * loadAdmobNativeAdView, except ad_cover_container when loadCover is set.
     */
    private int AD_LAYOUT_ID = R.layout.native_admob_banner;
    private int AD_CHOICE_POSITION = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * When true, the ad's media is shown in a MediaView and the SDK is asked to download image
     * drawables; when false, only the icon bitmap from CustomAdmobNativeAd is shown.
     */
    private boolean loadCover = false;
    private String mopubAdId = null;
    private CoverSizeChangeListener coverSizeChangeListener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;
        mBannerListener = listener;
        // On API 18 the adapter reports no fill at once and sends no request.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        // Default height is 50 dp converted to pixels, replacing WRAP_CONTENT; an "adHeight" local
        // extra set in checkLocalExtras then overrides it.
        height = DisplayUtils.dpToPx(context, 50.0F);
        checkLocalExtras(localExtras);
        // A null serverExtras map and a missing or empty "adUnitID" both end in a configuration
        // error.
        String adUnitId = (serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY));
        if (TextUtils.isEmpty(adUnitId)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // The handler is bound to the main looper so that the view building in loadSuccess
            // runs on the UI thread, whatever thread the load callbacks arrive on.
            uiHandler = new Handler(context.getMainLooper());
            try {
                loadAd(context, adUnitId);
            } catch (Throwable th) {
                th.printStackTrace();
                // Any throwable from building or starting the request is reported as no fill
                // instead of propagating to MoPub.
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Every key is optional, and the values are unboxed or cast, so they must be an Integer, a
     * Boolean, a String or a CoverSizeChangeListener as used here; "admobLayoutId" wins over the
     * shared "LayoutId" when both are present.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("admobLayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("admobLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");
            }
            if (localExtras.containsKey("adWidth")) {
                width = (int) localExtras.get("adWidth");
            }
            if (localExtras.containsKey("adHeight")) {
                height = (int) localExtras.get("adHeight");
            }

            if (localExtras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");
            }

            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (boolean) localExtras.get("adLoadCover");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeChangeListener) localExtras.get("coverSizeListener");
            }
        }
    }

    private void loadAd(Context context, String adUnitId) {
        AdmobAdvancedNativeAdListener nativeAdListener = new AdmobAdvancedNativeAdListener();

        int adChoicePosition = AD_CHOICE_POSITION;
        // Only the two top corners are accepted; for example, a bottom-left value from the extras
        // is replaced with ADCHOICES_TOP_RIGHT before the options are built.
        if (AD_CHOICE_POSITION != NativeAdOptions.ADCHOICES_TOP_RIGHT && AD_CHOICE_POSITION != NativeAdOptions.ADCHOICES_TOP_LEFT) {
            adChoicePosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
        // One listener object receives app-install ads, content ads and the general ad events.
        // Image URLs are returned without drawables only when no cover is loaded, because the
        // cover path reads icon and logo drawables.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forAppInstallAd(nativeAdListener).forContentAd(nativeAdListener).withAdListener(nativeAdListener).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(!loadCover).setRequestMultipleImages(false).setAdChoicesPlacement(adChoicePosition).setImageOrientation(2).build()).build();
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (AppUtils.getConsentStatus(context) == ConsentStatus.EXPLICIT_NO) {
            Bundle extras = new Bundle();
            // "npa" set to "1" asks AdMob for non-personalized ads when the stored consent is an
            // explicit no.
            extras.putString("npa", "1");
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest adRequest = adBuilder.build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Returns a FrameLayout that wraps the bound NativeAdView, or null when there is no ad, no
     * context, no inflated layout or any exception; loadSuccess turns null into INTERNAL_ERROR.
     */
    private View loadAdmobNativeAdView() {
        if (customAdmobNativeAd == null || context == null) {
            return null;
        }

        if (customAdmobNativeAd.getAppInstallAd() != null || customAdmobNativeAd.getContentAd() != null) {
            // An app-install ad takes priority when both are present, and the casts further down
            // rely on this view subclass matching the ad bound later.
            adView = customAdmobNativeAd.getAppInstallAd() != null ? new NativeAppInstallAdView(context) : new NativeContentAdView(context);
            View adChoiceLayout = null;
            try {
                // adView is the parent only for resolving layout params; the layout is attached at
                // the end with the configured width and height.
                adChoiceLayout = LayoutInflater.from(context.getApplicationContext()).inflate(AD_LAYOUT_ID, adView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adChoiceLayout == null) {
                return null;
            }

            // Every lookup may return null, and each later use checks for it, so a layout can
            // leave out any of these views.
            TextView mTitleTextView = adChoiceLayout.findViewById(R.id.admob_native_title);
            TextView mDescTextView = adChoiceLayout.findViewById(R.id.admob_native_desc);
            View mCTAButton = adChoiceLayout.findViewById(R.id.admob_native_btn);
            ImageView mIconImageView = adChoiceLayout.findViewById(R.id.admob_native_icon);
            ImageView mCoverImageView = adChoiceLayout.findViewById(R.id.admob_native_cover);
            ImageView mSignImageView = adChoiceLayout.findViewById(R.id.admob_native_ad_sign);

            FrameLayout mediaViewContainer = adChoiceLayout.findViewById(R.id.ad_cover_container);
            FrameLayout mediaViewRootContainer = adChoiceLayout.findViewById(R.id.ad_cover_root_container);

            if (null != mSignImageView) {
                mSignImageView.setVisibility(View.VISIBLE);
            }
            try {
                if (null != mTitleTextView) {
                    mTitleTextView.setText(customAdmobNativeAd.getHeadline());
                }
                if (null != mDescTextView) {
                    mDescTextView.setText(customAdmobNativeAd.getBody());
                }
                if (null != mCTAButton && mCTAButton instanceof TextView) {
                    ((TextView) mCTAButton).setText(customAdmobNativeAd.getCallToAction());
                }

                if (loadCover) {
                    // In cover mode a missing container throws here; the catch below returns null,
                    // so MoPub gets INTERNAL_ERROR rather than an ad without its media.
                    if (mediaViewContainer == null) throw new NullPointerException("Please define MediaView container");
                    MediaView mediaView = new MediaView(context);
                    if (null != mCoverImageView) {
                        mCoverImageView.setVisibility(View.GONE);
                    }

                    mediaView.setVisibility(View.VISIBLE);
                    mediaViewContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));

                    // The MediaView adds its own child views; marking an ImageView child with
                    // adjustViewBounds lets it keep its aspect ratio under the WRAP_CONTENT
                    // height.
                    mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setAdjustViewBounds(true);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });

                    // The MediaView must be registered on the matching ad-view subclass to display
                    // the ad's media.
                    if (customAdmobNativeAd.getAppInstallAd() != null) {
                        ((NativeAppInstallAdView) adView).setMediaView(mediaView);
                    } else {
                        ((NativeContentAdView) adView).setMediaView(mediaView);
                    }

                    //Listener:后续更新布局
                    if (coverSizeChangeListener != null) {
                        // The listener receives the cover root container with -1 for both size
                        // arguments.
                        coverSizeChangeListener.onSizeChanged(mediaViewRootContainer, -1, -1);
                    }
                } else {
                    if (null != mIconImageView) {
                        // A missing or recycled bitmap hides the icon view instead of drawing an
                        // unusable image.
                        Bitmap iconBitmap = customAdmobNativeAd.getIconBitmap();
                        if (null != iconBitmap && !iconBitmap.isRecycled()) {
                            mIconImageView.setImageBitmap(iconBitmap);
                            if (mIconImageView.getVisibility() != View.VISIBLE) {
                                mIconImageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mIconImageView.getVisibility() == View.VISIBLE) {
                                mIconImageView.setVisibility(View.GONE);
                            }
                        }
                    }

                }
                // Runs in both branches, so the static cover ImageView always ends up hidden.
                if (null != mCoverImageView && mCoverImageView.getVisibility() == View.VISIBLE) {
                    mCoverImageView.setVisibility(View.GONE);
                }

                if (adView instanceof NativeContentAdView) {
                    NativeContentAdView contentAdView = (NativeContentAdView) adView;
                    if (mTitleTextView != null) {
                        //1. adView标题
                        contentAdView.setHeadlineView(mTitleTextView);
                    }
                    if (mDescTextView != null) {
                        //2. adView描述信息
                        contentAdView.setBodyView(mDescTextView);
                    }
                    // The whole inflated layout is registered as the call-to-action view, so a tap
                    // anywhere on the banner counts as a call-to-action click.
                    contentAdView.setCallToActionView(adChoiceLayout);
                    // 将Logo设置到adView中
                    if (mIconImageView != null) {
                        // For content ads the icon view is registered as the logo; in cover mode
                        // it is filled from the logo drawable or hidden, and otherwise it keeps
                        // the bitmap set above.
                        contentAdView.setLogoView(mIconImageView);
                        if (loadCover) {
                            NativeAd.Image logo = customAdmobNativeAd.getContentAd().getLogo();
                            if (null != logo) {
                                Drawable drawable = logo.getDrawable();
                                mIconImageView.setImageDrawable(drawable);
                            } else {
                                mIconImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // setNativeAd comes after every asset view is registered, so the SDK binds the
                    // ad to the views already registered.
                    adView.setNativeAd(customAdmobNativeAd.getContentAd());
                } else {
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView;
                    if (mTitleTextView != null) {
                        //1. adView标题
                        appInstallAdView.setHeadlineView(mTitleTextView);
                    }
                    if (mDescTextView != null) {
                        //2. adView描述信息
                        appInstallAdView.setBodyView(mDescTextView);
                    }
                    appInstallAdView.setCallToActionView(adChoiceLayout);
                    // 将图标设置到adView icon中
                    if (mIconImageView != null) {
                        // App-install ads register the icon view as the icon; in cover mode it is
                        // filled from the icon drawable or hidden when there is none.
                        appInstallAdView.setIconView(mIconImageView);
                        if (loadCover) {
                            NativeAd.Image icon = customAdmobNativeAd.getAppInstallAd().getIcon();
                            if (null != icon) {
                                Drawable drawable = icon.getDrawable();
                                mIconImageView.setImageDrawable(drawable);
                            } else {
                                mIconImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    adView.setNativeAd(customAdmobNativeAd.getAppInstallAd());
                }
                // The inner layout and the wrapper both use the same width and height, by default
                // MATCH_PARENT by 50 dp.
                adView.addView(adChoiceLayout, new FrameLayout.LayoutParams(width, height));
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.addView(adView, new FrameLayout.LayoutParams(width, height));
                return frameLayout;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Receives AdLoader results and CustomAdmobNativeAd load results and forwards them to the
     * MoPub banner listener.
     */
    private class AdmobAdvancedNativeAdListener extends AdListener implements NativeContentAd.OnContentAdLoadedListener, NativeAppInstallAd.OnAppInstallAdLoadedListener, CustomAdmobNativeAd.LoadListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The AdMob error code is ignored; every load failure is reported as no fill.
            if (null != mBannerListener) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
            if (null == mBannerListener) {
                return;
            }
            mBannerListener.onLeaveApplication();
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            // Skips the ad when onInvalidate has already run.
            if (uiHandler == null || context == null) {
                return;
            }
            // Replaces any earlier wrapper; the loadCover overload is chosen by the flag, and the
            // outcome returns to loadSuccess or loadFailed on this listener.
            customAdmobNativeAd = new CustomAdmobNativeAd(context, nativeAppInstallAd);
            if (loadCover) {
                customAdmobNativeAd.load(loadCover, this);
            } else {
                customAdmobNativeAd.load(this);
            }

        }

        @Override
        public void onContentAdLoaded(NativeContentAd contentAd) {
            if (uiHandler == null || context == null) {
                return;
            }
            customAdmobNativeAd = new CustomAdmobNativeAd(context, contentAd);
            if (loadCover) {
                customAdmobNativeAd.load(loadCover, this);
            } else {
                customAdmobNativeAd.load(this);
            }

        }

        @Override
        public void loadSuccess(final CustomAdmobNativeAd nativeAd) {
            if (uiHandler == null || context == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because onInvalidate may run between
                    // posting and running.
                    if (uiHandler == null || context == null) {
                        return;
                    }
                    View view = loadAdmobNativeAdView();
                    if (view != null) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerLoaded(view);
                        }
                    } else {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }
                    }
                }
            });
        }

        @Override
        public void loadFailed(CustomAdmobNativeAd nativeAd) {
            if (uiHandler == null || context == null) {
                return;
            }
            // The failure is posted to the main thread so that it reaches MoPub on the same thread
            // as a success.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uiHandler == null || context == null) {
                        return;
                    }
                    if (mBannerListener != null) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        }
    }

    @Override
    protected void onInvalidate() {
        if (adView != null) {
            Views.removeFromParent(adView);
            adView = null;
        }
        if (customAdmobNativeAd != null) {
            customAdmobNativeAd.destroy();
        }

        customAdmobNativeAd = null;
        context = null;
        uiHandler = null;
    }

}
