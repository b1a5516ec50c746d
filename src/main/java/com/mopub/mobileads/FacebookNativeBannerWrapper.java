/*
 * Adapts a Facebook Audience Network native banner ad into a MoPub banner custom event. loadBanner
 * reads layout and size options from the local extras and a placement ID and optional bid payload
 * from the server extras, then starts the load with this object as the ad listener. When the ad
 * loads, inflateAd fills a layout with the ad's text, adds the AdChoices view, registers the views
 * for clicks and hands the resulting NativeAdLayout to MoPub. Load errors and failures to build
 * the view are both reported as INTERNAL_ERROR.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.MapValueUtil;

public class FacebookNativeBannerWrapper extends CustomEventBanner
    implements NativeAdListener {
    private static final String TAG = "FanNativeBanner";
    private static final String PLACEMENT_ID_KEY = "placement_id";

    private NativeBannerAd mNativeBannerAd;
    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    private NativeAdLayout mNativeAdLayout;
    private Context mContext;
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Defaults to the same layout resource as the AdMob adapter, and inflateAd looks up the same
     * view ids; any of them may be missing.
     */
    private int mLayoutId = R.layout.native_admob_banner;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = context;

        mBannerListener = customEventBannerListener;

        // Default height is 50 dp in pixels, replacing MATCH_PARENT; an "adHeight" local extra
        // then overrides it.
        mHeight = DisplayUtils.dpToPx(context, 50.0F);

        // "facebookLayoutId" wins over the shared "LayoutId"; values are unboxed, so each must be
        // an Integer.
        checkLocalExtras(localExtras);

        String placementId = getServerAdUnitId(serverExtras);
        if (TextUtils.isEmpty(placementId)) {
            Log.e(TAG, "Placement ID is null or empty.");
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;

        }
        try {
            // A non-empty "adm" payload makes this a bidding load through withBid; an empty one
            // loads by placement alone.
            String serverBidPayload = getServerBidPayload(serverExtras);
            // The ad is created on the application context, while the views below use the context
            // passed in.
            mNativeBannerAd = new NativeBannerAd(mContext.getApplicationContext(), placementId);
            NativeAdBase.NativeAdLoadConfigBuilder loadConfigBuilder = mNativeBannerAd
                .buildLoadAdConfig()
                .withAdListener(this);

            if (!TextUtils.isEmpty(serverBidPayload)) {
                loadConfigBuilder.withBid(serverBidPayload);
            }

            mNativeBannerAd.loadAd(loadConfigBuilder.build());

        } catch (Throwable e) {
            e.printStackTrace();
            // Any throwable while creating or loading the ad is reported as no fill.
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("facebookLayoutId")) {
                mLayoutId = (int) localExtras.get("facebookLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                mLayoutId = (int) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                mWidth = (int) localExtras.get("adWidth");
            }
            if (localExtras.containsKey("adHeight")) {
                mHeight = (int) localExtras.get("adHeight");
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (null != mNativeAdLayout) {
            Views.removeFromParent(mNativeAdLayout);
            mNativeAdLayout = null;
        }

        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd.destroy();
        }
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        //  Native ad finished downloading all assets
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        //  Native ad failed to load
        Log.e(TAG, "Ad failed to load: " + adError.getErrorMessage());
        // Every Audience Network error maps to INTERNAL_ERROR; the message goes only to the log.
        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Native ad is loaded and ready to be displayed
        Log.e(TAG, "Ad loaded");
        // A null view from inflateAd means the layout could not be inflated or bound.
        View view = inflateAd();
        if (null != view) {
            mBannerListener.onBannerLoaded(view);
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Native ad clicked
        mBannerListener.onBannerClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Native ad impression
    }

    private View inflateAd() {
        // Clears any earlier view registration before new views are registered below.
        mNativeBannerAd.unregisterView();

        // Must be created before layoutInflater runs, because that method uses it as the parent
        // for layout params.
        mNativeAdLayout = new NativeAdLayout(mContext);
        View adView = layoutInflater();
        if (null == adView) {
            return null;
        }
        try {
            View btnCTA = adView.findViewById(R.id.admob_native_btn);
            TextView body = adView.findViewById(R.id.admob_native_desc);
            TextView title = adView.findViewById(R.id.admob_native_title);
            ImageView sign = adView.findViewById(R.id.admob_native_ad_sign);
            FrameLayout choicesContainer = adView.findViewById(R.id.ad_choices_container);
            ImageView adIcon = adView.findViewById(R.id.admob_native_icon);
            if (null != sign) {
                sign.setVisibility(View.VISIBLE);
            }
            if (null != title) {
                // The title view shows the advertiser name, not a headline.
                title.setText(mNativeBannerAd.getAdvertiserName());
            }
            if (null != body) {
                body.setText(mNativeBannerAd.getAdBodyText());
            }
            if (null != btnCTA && btnCTA instanceof TextView) {
                ((TextView) btnCTA).setText(mNativeBannerAd.getAdCallToAction());
            }

            if (null != choicesContainer) {
                // The AdChoices view is added only when the layout has a container for it.
                AdOptionsView adOptionsView = new AdOptionsView(mContext, mNativeBannerAd, mNativeAdLayout);
                choicesContainer.addView(adOptionsView);
            }
            mNativeAdLayout.addView(adView, new FrameLayout.LayoutParams(mWidth, mHeight));
            // Only the title and the call-to-action view are clickable; the body and the layout
            // around them are not.
            List<View> clickViews = new ArrayList<>();
            if (null != title) {
                clickViews.add(title);
            }
            if (null != btnCTA) {
                clickViews.add(btnCTA);
            }
            // The icon view, which may be null, goes in as the ad's icon view; the returned
            // NativeAdLayout wraps the registered layout.
            mNativeBannerAd.registerViewForInteraction(adView, adIcon, clickViews);
            return mNativeAdLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private View layoutInflater() {
        try {
            // Inflated with the ad layout as parent for layout params but not attached; inflateAd
            // attaches it with the configured width and height.
            return LayoutInflater.from(mContext).inflate(mLayoutId, mNativeAdLayout, false);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

        return placementId != null && placementId.length() > 0;
    }

    /**
     * Get the PlacementId server extra.
     */
    private String getServerAdUnitId(Map<String, String> serverExtras) {
        return MapValueUtil.getString(serverExtras, PLACEMENT_ID_KEY, "");
    }

    private String getServerBidPayload(Map<String, String> serverExtras) {
        // Read from the "adm" key, and loadBanner passes it to withBid only when it is non-empty.
        return MapValueUtil.getString(serverExtras, "adm", "");
    }
}
