/*
 * Supplies this network's ad objects to the shared factory. Banner slots are auto-refreshing
 * RefreshingBannerAd instances and banner adapters wrap AdMob views, while native and interstitial
 * requests return null.
 */
package com.torsavia.adcool.banner;

import android.content.Context;

import unnamed.AdNetworkFactory;
import unnamed.AdSlot;
import unnamed.BannerAdapter;
import unnamed.InterstitialAdapter;
import unnamed.NativeAdAdapter;

public class AdProvider implements AdNetworkFactory {
	@Override
	public NativeAdAdapter createNativeAdAdapter(Context context, String adUnit) {
		return null;
	}

	@Override
	public AdSlot createBannerSlot(Context context, String adUnit) {
		return new RefreshingBannerAd(context, adUnit);
	}

	@Override
	public BannerAdapter createBannerAdapter(Context context, String adUnit, boolean atOfScreen) {
		// The third argument becomes the adapter's adaptive flag, choosing an adaptive size over a
		// medium rectangle.
		return new AdMobBannerAdapter(context, adUnit, atOfScreen);
	}

	@Override
	public InterstitialAdapter createInterstitialAdapter(Context context, String adUnit) {
		return null;
	}

	@Override
	public String getNetworkName() {
		return "nba";
	}
}
