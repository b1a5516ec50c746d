/*
 * Wraps a Google Mobile Ads banner view behind the BannerAdapter interface. The constructor builds
 * and sizes the view, loadAd starts a request and reports the outcome to the caller's listener,
 * and getView hands out the view only after a load has succeeded. After destroy the view is gone,
 * so later loads fail at once.
 */
package com.torsavia.adcool.banner;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import unnamed.AdThreadUtils;
import unnamed.AdSizeProvider;
import unnamed.BannerAdapter;

class AdMobBannerAdapter implements BannerAdapter {

	private com.google.android.gms.ads.AdView adView;
	private boolean adReady;

	/**
	 * Construction errors are printed and swallowed; if the view itself could not be created,
	 * adView stays null and loadAd reports failure immediately.
	 */
	public AdMobBannerAdapter(Context context, String adUnitId, boolean adaptive) {
		try {
			adView = new com.google.android.gms.ads.AdView(context);
			adView.setAdUnitId(adUnitId);
			AdSize adSize;
			if (adaptive) {
				adSize = AdSizeProvider.getInstance().getBannerSize(context);
			} else {
				// Non-adaptive banners use the fixed 300x250 medium rectangle size.
				adSize = AdSize.MEDIUM_RECTANGLE;
			}
			adView.setAdSize(adSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public View getView(Context context, int scaledWidth, int height) {
		// The context and size arguments are ignored; null means no ad has loaded yet or the last
		// load failed.
		return adReady ? adView : null;
	}

	@Override
	public void loadAd(final BannerAdapter.AdLoadListener listener) {
		if (adView == null) {
			listener.onAdLoadFailed(this);
			return;
		}

		AdThreadUtils.verify(AdThreadUtils.current());

		try {
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					adReady = true;
					listener.onAdLoaded(AdMobBannerAdapter.this);
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					adReady = false;
					listener.onAdLoadFailed(AdMobBannerAdapter.this);
				}

			});
			AdRequest.Builder builder = new AdRequest.Builder();
			adView.loadAd(builder.build());
		} catch (Exception e) {
			e.printStackTrace();
			listener.onAdLoadFailed(AdMobBannerAdapter.this);
		}

	}

}
