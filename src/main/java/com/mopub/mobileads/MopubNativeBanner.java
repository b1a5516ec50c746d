/*
 * Turns a MoPub native ad into a banner. loadBanner reads layout, size and cover options from
 * localExtras, then requests a native ad for the unit id found in serverExtras. When the SDK calls
 * onNativeLoad, the ad layout is inflated into a FrameLayout wrapper together with a separate
 * AdChoices icon, then rendered and prepared, and the wrapper goes to the banner listener.
 * Failures at each stage go to onBannerFailed, while impression and click events from the NativeAd
 * go to the same listener. onInvalidate detaches the wrapper and destroys both the ad and the
 * loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.adbase.R;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

import unnamed.CoverSizeChangeListener;
import unnamed.DisplayUtils;

/**
 * One instance is both the network listener for the request and the event listener for the loaded
 * ad, so it receives the load results as well as the impression and click callbacks.
 */
public class MopubNativeBanner extends CustomEventBanner implements MoPubNative.MoPubNativeNetworkListener,
        NativeAd.MoPubNativeEventListener{
    /**
     * Key in serverExtras that holds the ad unit id; if it is missing or empty, loadBanner fails
     * with ADAPTER_CONFIGURATION_ERROR and makes no request.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";

    /**
     * Set in loadBanner; the native callbacks check it for null before reporting.
     */
    private CustomEventBanner.CustomEventBannerListener mBannerListener;

    private NativeAd mNativeAd;
    private ViewGroup mNativeAdViewWrapper;

    /**
     * Layout that is inflated for the ad and also passed to the ViewBinder, so the binder ids must
     * exist in it; localExtras may replace it.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Corner for the AdChoices icon: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1
     * means top-right.
     */
    public int AD_CHOICE_POSITION = -1;
    /**
     * Pixel size of the inflated layout inside the wrapper; -1 equals MATCH_PARENT, and loadBanner
     * sets height to 50dp before extras may override it.
     */
    private int width = -1;
    private int height = -1;
    /**
     * When true, MAIN_IMAGE is added to the requested assets and bound to the cover view.
     */
    private boolean loadCover = false;
    private String mopubAdId = null;
    private Context context;

    private MoPubNative moPubNative;
    private CoverSizeChangeListener coverSizeChangeListener;

    /**
     * Each present key is cast directly, so a value of the wrong type throws ClassCastException,
     * and a null value under an int or boolean key throws on unboxing; mopubLayoutId wins over
     * LayoutId when both are set.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("mopubLayoutId"))
                AD_LAYOUT_ID = (int) localExtras.get("mopubLayoutId");
            else if (localExtras.containsKey("LayoutId"))
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");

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

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        // Set before checkLocalExtras so that an adHeight extra can override the 50dp default.
        height = DisplayUtils.dpToPx(context, 50);
        checkLocalExtras(localExtras);

        String unitId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
        if (TextUtils.isEmpty(unitId)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Any Throwable from creating or starting the request is reported as NETWORK_NO_FILL
        // instead of being thrown to the caller.
        try {
            loadAd(context, unitId);
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Creates the loader with this as callback, registers a static renderer whose binder matches
     * AD_LAYOUT_ID, and starts the request; the result arrives later in onNativeLoad or
     * onNativeFail.
     */
    private void loadAd(Context context, String unitId) {
        moPubNative = new MoPubNative(context, unitId, this);

        ViewBinder viewBinder;
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets;
        // The cover variant adds MAIN_IMAGE to both the asset set and the binder; otherwise the
        // image is neither requested nor bound.
        if (loadCover) {
            desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .mainImageId(R.id.admob_native_cover)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        } else {
            desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        }

        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                viewBinder));

        moPubNative.makeRequest(new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build());
    }

    /**
     * Needs mNativeAd to be set first. Returns the wrapper, or null if inflation yields no view or
     * any later step throws.
     */
    private View loadMopubNativeView() {
        try {
            // The field is assigned before inflation, so even on a null return
            // mNativeAdViewWrapper holds an empty FrameLayout.
            mNativeAdViewWrapper = new FrameLayout(context);

            View mopubNativeView = null;
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                mopubNativeView = layoutInflater.inflate(AD_LAYOUT_ID, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mopubNativeView == null) {
                return null;
            }

            // The ad sign view is optional in the layout and is made visible only if present.
            ImageView mopubAdSign = mopubNativeView.findViewById(R.id.admob_native_ad_sign);
            if (mopubAdSign != null) {
                mopubAdSign.setVisibility(View.VISIBLE);
            }

            // With no size extras this is MATCH_PARENT wide (-1) and the 50dp default tall.
            mNativeAdViewWrapper.addView(mopubNativeView, new FrameLayout.LayoutParams(width, height));

            // AdChoices icon, placed in the corner given by AD_CHOICE_POSITION
            ImageView mopubAdChoicesIcon = new ImageView(context);
            // Carries the id given to privacyInformationIconImageId and is added before
            // renderAdView, so rendering over the wrapper finds it.
            mopubAdChoicesIcon.setId(R.id.admob_native_mopub_privacy_icon);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, 30),
                    DisplayUtils.dpToPx(context, 30));
            // A value other than -1 and 0 to 3 matches no case and leaves the params at their
            // default gravity.
            if (AD_CHOICE_POSITION != -1) {
                switch (AD_CHOICE_POSITION) {
                    case 0:
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                        break;

                    case 1:
                        params.gravity = Gravity.RIGHT | Gravity.TOP;
                        break;

                    case 2:
                        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        break;

                    case 3:
                        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        break;
                }
            } else {
                params.gravity = Gravity.RIGHT | Gravity.TOP;
            }
            int padding = DisplayUtils.dpToPx(context, 5);
            mopubAdChoicesIcon.setPadding(padding, padding, padding, padding);
            mNativeAdViewWrapper.addView(mopubAdChoicesIcon, params);

            // Rendering runs on the wrapper, which holds both the inflated layout and the icon, so
            // the binder ids are looked up across both.
            mNativeAd.renderAdView(mNativeAdViewWrapper);

            // The listener receives -1 for both sizes, since no image size is known at this point.
            if (loadCover) {
                ImageView coverIcon = mopubNativeView.findViewById(R.id.admob_native_cover);
                if (coverIcon != null && coverSizeChangeListener != null) {
                    coverSizeChangeListener.onSizeChanged(coverIcon, -1, -1);
                }
            }

            // Only the inflated layout, not the wrapper, is passed here; impression and click
            // events later arrive in onImpression and onClick.
            mNativeAd.prepare(mopubNativeView);

            return mNativeAdViewWrapper;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The null checks cover an invalidate that comes before any ad has loaded or before loadAd has
     * run.
     */
    @Override
    protected void onInvalidate() {
        Views.removeFromParent(mNativeAdViewWrapper);

        if (mNativeAd != null) {
            mNativeAd.destroy();
        }

        if (moPubNative != null) {
            moPubNative.destroy();
        }

    }

    /**
     * Registers this as event listener before the view is built. On success the listener receives
     * the wrapper field, which is the same object as adView.
     */
    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        nativeAd.setMoPubNativeEventListener(this);
        mNativeAd = nativeAd;

        View adView = loadMopubNativeView();

        if (mBannerListener != null) {
            if (adView != null) {
                mBannerListener.onBannerLoaded(mNativeAdViewWrapper);
            } else {
                mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }

    }

    /**
     * Every native error code maps to UNSPECIFIED; the specific code shows up only in the log.
     */
    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED, "MopubNativeBanner Native ad failed to load with error:" + errorCode.toString());

        if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Impressions are reported to the banner listener as onBannerExpanded.
     */
    @Override
    public void onImpression(View view) {
        if (mBannerListener != null) {
            mBannerListener.onBannerExpanded();
        }
    }

    @Override
    public void onClick(View view) {
        if (mBannerListener != null) {
            mBannerListener.onBannerClicked();
        }
    }
}
