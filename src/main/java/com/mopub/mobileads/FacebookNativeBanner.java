/*
 * Loads a Facebook native ad through FacebookNative and turns it into a banner view for MoPub.
 * loadBanner reads local extras into fields and fails at once when the registry already marks the
 * MoPub ad id as FAN_NATIVE. Otherwise it checks for a placement id and starts the load with an
 * inner listener. The listener posts each result to the main looper. There
 * loadFacebookNativeAdView inflates the layout, fills it from the stored NativeAdData and
 * registers it for clicks before MoPub is told the result. onInvalidate nulls context and
 * uiHandler, which every posted runnable checks, so callbacks that arrive after invalidation do
 * nothing.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.facebook.FacebookNative;
import com.cc.promote.facebook.NativeAdData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CoverSizeChangeListener;
import unnamed.AdType;
import unnamed.AdTypeRegistry;
import unnamed.OnAdMetadataLoadListener;
import unnamed.DisplayUtils;

public class FacebookNativeBanner extends CustomEventBanner {

    /**
     * The key looked up in serverExtras; serverExtrasAreValid checks the same literal key.
     */
    public static final String PLACEMENT_ID_KEY = "placement_id";

    private CustomEventBannerListener mBannerListener;
    private Context context;
    private Handler uiHandler;
    private NativeAdData mNativeAdData;
    /**
     * Layout inflated for the ad; the local extra "facebookLayoutId" replaces it, or "LayoutId"
     * when the first is absent.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Where the AdChoices icon sits: 0 top-left, 1 or -1 top-right, 2 bottom-right, 3 bottom-left;
     * any other value sets no gravity.
     */
    public int AD_CHOICE_POSITION = -1;
    /**
     * Passed straight into the layout's LayoutParams, where -1 equals MATCH_PARENT, so by default
     * the layout fills the container's width.
     */
    private int width = -1;
    /**
     * Replaced in loadBanner by 50 dp converted with DisplayUtils, unless the "adHeight" extra
     * overrides it.
     */
    private int height = -1;
    /**
     * Cover mode. When true, a MediaView is added and the flag goes to the loader. When false,
     * AdChoices is forced to top-left and the description, not the icon, becomes clickable.
     */
    private boolean loadCover = false;
    /**
     * Key into AdTypeRegistry; when null, the registry is neither checked nor updated.
     */
    private String mopubAdId = null;
    private OnAdMetadataLoadListener mOnAdMetadataLoadListener;
    private CoverSizeChangeListener coverSizeChangeListener;
    private FacebookNative mFacebookNative;
    /**
     * Outer container built for each ad, kept so onInvalidate can detach it from its parent.
     */
    private FrameLayout nativeAdView;

    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> map, Map<String, String> serverExtras) {

        this.context = context;
        mBannerListener = customEventBannerListener;
        // Set before checkLocalExtras so an "adHeight" extra can override this default.
        height = DisplayUtils.dpToPx(context, 50);
        checkLocalExtras(map);
        // A successful earlier load under this id sets FAN_NATIVE in update(). A later request
        // with the same id then fails here with NETWORK_NO_FILL and sends no network request.
        if (mopubAdId != null) {
            if (AdTypeRegistry.getInstance().getType(mopubAdId) == AdType.FAN_NATIVE) {
                if (mOnAdMetadataLoadListener != null) {
                    mOnAdMetadataLoadListener.onLoadFailed();
                }
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                return;
            }
        }
        if (serverExtrasAreValid(serverExtras)) {
            String mPlacementId = serverExtras.get(PLACEMENT_ID_KEY);
            // Without uiHandler both listener callbacks drop their result. A null context would
            // make loadAd throw anyway, and the catch below turns that into a failure.
            if (context != null) {
                uiHandler = new Handler(context.getMainLooper());
            }
            // Any Throwable thrown while starting the load is reported as NETWORK_NO_FILL instead
            // of propagating to MoPub.
            try {
                loadAd(context, mPlacementId);
            } catch (Throwable t) {
                t.printStackTrace();
                if (mOnAdMetadataLoadListener != null) {
                    mOnAdMetadataLoadListener.onLoadFailed();
                }
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onLoadFailed();
            }
            // A missing or empty placement id counts as a configuration error, not a no-fill.
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    /**
     * Each key overwrites its field only when present, so the defaults hold for absent keys.
     * Values are cast directly and must already be Integer, Boolean, String or the listener types.
     */
    private void checkLocalExtras(Map<String, Object> extras) {
        if (extras != null) {
            if (extras.containsKey("facebookLayoutId")) {
                AD_LAYOUT_ID = (Integer) extras.get("facebookLayoutId");
            } else if (extras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (Integer) extras.get("LayoutId");
            }
            if (extras.containsKey("adWidth")) {
                width = (Integer) extras.get("adWidth");
            }
            if (extras.containsKey("adHeight")) {
                height = (Integer) extras.get("adHeight");
            }
            if (extras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (Integer) extras.get("adChoicePosition");
            }
            if (extras.containsKey("adLoadCover")) {
                loadCover = (Boolean) extras.get("adLoadCover");
            }
            if (extras.containsKey("adMopubId")) {
                mopubAdId = (String) extras.get("adMopubId");
            }
            if (extras.containsKey("metadataLoadListener")) {
                mOnAdMetadataLoadListener = (OnAdMetadataLoadListener) extras.get("metadataLoadListener");
            }
            if (extras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeChangeListener) extras.get("coverSizeListener");
            }
        }
    }


    /**
     * Receives the loader's outcome and moves all view work onto uiHandler. Both callbacks check
     * uiHandler and context before posting and again inside the runnable, because onInvalidate can
     * null them in between.
     */
    private class FacebookNativeBannerAdListener implements FacebookNative.NativeAdListener {

        @Override
        public void loadFailed() {
            if (uiHandler != null && context != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (uiHandler != null && context != null) {
                            if (mOnAdMetadataLoadListener != null) {
                                mOnAdMetadataLoadListener.onLoadFailed();
                            }
                            if (mBannerListener != null) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void update(final NativeAdData nativeAd) {
            if (uiHandler != null && context != null) {
                // Stored before posting because loadFacebookNativeAdView reads the field, not the
                // argument, and onInvalidate uses it to destroy the ad.
                mNativeAdData = nativeAd;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiHandler == null || context == null) {
                            return;
                        }
                        // A null view, from bad data, a failed inflate or a binding exception, is
                        // reported as INTERNAL_ERROR.
                        View view = loadFacebookNativeAdView();
                        if (view != null) {
                            // Marks the id so the next loadBanner call with it fails fast at the
                            // FAN_NATIVE check.
                            if (mopubAdId != null) {
                                AdTypeRegistry.getInstance().setType(mopubAdId, AdType.FAN_NATIVE);
                            }
                            if (mOnAdMetadataLoadListener != null) {
                                mOnAdMetadataLoadListener.onLoaded(nativeAd.iconBitmap);
                            }
                            if (mBannerListener != null) {
                                mBannerListener.onBannerLoaded(view);
                            }
                        } else {
                            if (mOnAdMetadataLoadListener != null) {
                                mOnAdMetadataLoadListener.onLoadFailed();
                            }
                            if (mBannerListener != null) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                            }
                        }
                    }
                });
            }


        }
    }

    /**
     * Builds the banner from mNativeAdData. It returns null when the data, its ad or the context
     * is missing, when inflation fails, or when any step of binding throws. On success it returns
     * nativeAdView holding the inflated layout with the AdChoices icon laid over it.
     */
    private View loadFacebookNativeAdView() {

        NativeAdData adData = mNativeAdData;
        FrameLayout adContainer = null;
        if (adData != null && adData.nativeAd != null && context != null) {
            NativeAd ad = adData.nativeAd;

            // Assigned before inflation, so even when this method returns null the field holds an
            // empty container, which onInvalidate later detaches.
            nativeAdView = new FrameLayout(context);

            View nativeAdLayout = null;
            try {
                // Inflated without a parent, so its size comes only from the LayoutParams built
                // from width and height below.
                nativeAdLayout = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nativeAdLayout == null) {
                return null;
            }
            try {
                TextView title = nativeAdLayout.findViewById(R.id.admob_native_title);
                TextView desc = nativeAdLayout.findViewById(R.id.admob_native_desc);
                View callToAction = nativeAdLayout.findViewById(R.id.admob_native_btn);
                ImageView icon = nativeAdLayout.findViewById(R.id.admob_native_icon);
                ImageView cover = nativeAdLayout.findViewById(R.id.admob_native_cover);
                MediaView mediaView = null;
                FrameLayout faceBookMediaView = (FrameLayout) nativeAdLayout.findViewById(R.id.media_view_container);
                // In cover mode the layout must have media_view_container. Without it the thrown
                // exception reaches the catch at the end, and the whole view fails, not just the
                // cover.
                if (loadCover) {
                    if (faceBookMediaView != null) {
                        mediaView = new MediaView(context);
                        if (cover != null) {
                            cover.setVisibility(View.GONE);
                        }
                        mediaView.setVisibility(View.VISIBLE);
                        // Set the Facebook NativeAd in the MediaView
                        mediaView.setNativeAd(ad);
                        // Add the MediaView to its container
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                        faceBookMediaView.addView(mediaView, layoutParams);

                        // The listener receives the new MediaView with -1 for both sizes, not a
                        // measured size.
                        if (coverSizeChangeListener != null) {
                            coverSizeChangeListener.onSizeChanged(mediaView, -1, -1);
                        }
                    } else {
                        throw new NullPointerException("Please define MediaView container");
                    }
                }
                ImageView adBadge = (ImageView) nativeAdLayout.findViewById(R.id.admob_native_ad_sign);
                if (adBadge != null) {
                    adBadge.setVisibility(View.VISIBLE);
                }

                if (title != null) {
                    title.setText(ad.getAdvertiserName());
                }
                if (desc != null) {
                    desc.setText(ad.getAdBodyText());
                }
                if (callToAction != null && callToAction instanceof TextView) {
                    TextView actionText = (TextView) callToAction;
                    actionText.setText(ad.getAdCallToAction());
                }


                // A null or recycled icon bitmap hides the icon; otherwise it is shown, and made
                // visible if the layout hid it.
                if (icon != null) {
                    Bitmap bitmap = adData.iconBitmap;
                    if (bitmap == null || bitmap.isRecycled()) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setImageBitmap(adData.iconBitmap);
                        if (icon.getVisibility() != View.VISIBLE) {
                            icon.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Only clicks are forwarded to MoPub; errors, loads and impressions reported later
                // by the ad are ignored.
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad errorAd, AdError error) {
                        //do nothing
                    }

                    @Override
                    public void onAdLoaded(Ad loadedAd) {

                    }

                    @Override
                    public void onAdClicked(Ad clickedAd) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad impressionAd) {

                    }
                });
                nativeAdView.addView(nativeAdLayout, new FrameLayout.LayoutParams(width, height));

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                // The AdChoices icon has a fixed width of 20 dp converted by DisplayUtils and
                // wraps its height.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 20), ViewGroup.LayoutParams.WRAP_CONTENT);

                // Without a cover, any "adChoicePosition" extra is ignored. The public field
                // itself is overwritten, so it stays 0 for later ads from this instance.
                if (!loadCover) {
                    AD_CHOICE_POSITION = 0;
                }
                // Example: position 2 gives BOTTOM|RIGHT. An unlisted value such as 5 leaves the
                // gravity unset, which places the icon at the container's default top-start
                // corner.
                switch (AD_CHOICE_POSITION) {
                    case 0:
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        break;
                    case -1:
                    case 1:
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 3:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

                        break;
                    case 2:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                    default:
                        break;
                }
                nativeAdView.addView(adChoicesView, layoutParams);
                // Clickable views: the title and call to action whenever they exist, the icon and
                // MediaView only in cover mode, and the description only without a cover.
                List<View> views = new ArrayList<>();
                if (title != null) {
                    views.add(title);
                }
                if (icon != null && loadCover) {
                    views.add(icon);
                }
                if (mediaView != null) {
                    views.add(mediaView);
                }
                if (callToAction != null) {
                    views.add(callToAction);
                }
                if (!loadCover) {
                    if (desc != null) {
                        views.add(desc);
                    }
                }
                // Registered on the inflated layout, not on the outer container that also holds
                // the AdChoices icon.
                ad.registerViewForInteraction(nativeAdLayout, views);
                adContainer = nativeAdView;
            } catch (Exception e) {
                e.printStackTrace();
                adContainer = null;
            }
        }
        return adContainer;
    }

    /**
     * Valid only when "placement_id" is present and non-empty.
     */
    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {

        final String placementId = serverExtras.get("placement_id");

        return placementId != null && placementId.length() > 0;
    }


    private void loadAd(Context context, String placementId) {

        FacebookNativeBannerAdListener listener = new FacebookNativeBannerAdListener();
        mFacebookNative = new FacebookNative();
        // The application context is passed rather than the given context. loadCover is forwarded
        // so the loader knows whether a cover is needed.
        mFacebookNative.loadingAd(context.getApplicationContext(), placementId, listener, loadCover, false);
    }


    /**
     * Detaches the container, then destroys the ad data only when both the loader and the data
     * exist. Nulling context and uiHandler makes pending posted runnables and later callbacks
     * return without acting.
     */
    @Override
    protected void onInvalidate() {

        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }
        if (mFacebookNative != null && mNativeAdData != null) {
            mFacebookNative.destroy(mNativeAdData);
            mNativeAdData = null;
        }
        mFacebookNative = null;
        context = null;
        uiHandler = null;
    }
}
