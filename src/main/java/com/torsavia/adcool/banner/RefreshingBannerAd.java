/*
 * Implements an ad slot whose banner is replaced over time. The first container loads directly;
 * later refreshes are triggered by an AutoRefreshTimer installed on the attached view and load
 * through a BannerLoader in the background. When that load succeeds, swapLoadedAd replaces the
 * shown container, moves the new one into the same parent and records the time the next timer
 * counts from. At most one background load is pending at a time. The slot listener hears only of
 * errors and clicks, since onAdLoaded is empty.
 */
package com.torsavia.adcool.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdSize;
import com.torsavia.adcool.R;

import unnamed.AdConfigFactory;
import unnamed.AdContainer;
import unnamed.AdListener2;
import unnamed.AdSlot;
import unnamed.AdThreadUtils;
import unnamed.NetworkUtils;
import unnamed.ViewUtils;

class RefreshingBannerAd implements AdSlot, AdListener2 {

	private final String adUnitId;
	private AdSlot.AdSlotListener listener;
	private AdContainer adContainer;
	private BannerLoader currentLoader;
	private boolean destroyed;
	long lastRefreshTime;

	private void swapLoadedAd() {
		if (currentLoader == null || currentLoader.getContainer() == null) {
			return;
		}
		BannerLoader loader = currentLoader;
		AdContainer container = loader.getContainer();
		if (!container.isReady()) {
			return;
		}

		currentLoader = null;
		// Events from the swapped-in container now go straight to the slot rather than through
		// loadCallback, which is tied to a pending loader.
		container.setAdListener(this);

		// The parent is read before adContainer changes, because getParent looks at adContainer's
		// view and the new container's view is not attached anywhere yet.
		ViewGroup parent = (ViewGroup) getParent();
		if (adContainer != container) {
			adContainer.detach();
		}
		adContainer = container;

		lastRefreshTime = System.currentTimeMillis();
		if (parent != null) {
			attachToParent(parent);
		}
	}

	RefreshingBannerAd(Context context, String adUnitId) {
		this.adUnitId = adUnitId;
		adContainer = new AdContainer(AdConfigFactory.create(adUnitId), false, R.layout.adcool_banner);
		adContainer.setAdListener(this);

		loadCallback = new AdListener2() {
			@Override
			public void onAdLoaded(View view) {
				swapLoadedAd();
			}

			@Override
			public void onAdError(int error) {
				currentLoader.release();
				currentLoader = null;
				RefreshingBannerAd.this.onAdError(error);
			}

			@Override
			public void onAdClicked() {
				RefreshingBannerAd.this.onAdClicked();
			}
		};
	}

	private final AdListener2 loadCallback;

	@Override
	public void onAdLoaded(View view) {
	}

	@Override
	public void onAdError(int error) {
		if (listener != null) {
			listener.onAdFailed(this);
		}
	}

	@Override
	public boolean isAvailable() {
		return !destroyed && adContainer.isReady();
	}

	@Override
	public void attachToParent(ViewGroup parent) {
		View bottomContainer = adContainer.getView();
		if (bottomContainer != null) {
			AdView view = bottomContainer.findViewById(R.id.adcool_ad_view);
			if (view != null) {
				// A new timer is installed on every attach, so its deadline is recomputed from the
				// latest lastRefreshTime.
				view.setAutoRefreshHelper(new AutoRefreshTimer(this));
			}
		}
		ViewUtils.detach(bottomContainer);
		parent.addView(bottomContainer);
	}

	@Override
	public void destroy() {
		adContainer.destroy(true);
		if (currentLoader != null) {
			currentLoader.release();
		}
		currentLoader = null;
		destroyed = true;
	}

	@Override
	public ViewParent getParent() {
		return adContainer.getView() != null ? adContainer.getView().getParent() : null;
	}

	@Override
	public void load(AdSize adSize, AdSlot.AdSlotListener listener) {
		this.listener = listener;
		adContainer.load();
	}

	void requestRefresh() {
		if (destroyed || !NetworkUtils.isNetworkConnected(AdThreadUtils.getContext())) {
			return;
		}

		// A pending load is only replaced once it is older than a minute.
		if (currentLoader != null) {
			// Example: a loader created 30 s ago makes this call return with no new load, while
			// one created 61 s ago is released and replaced.
			long offset = System.currentTimeMillis() - currentLoader.createdAt;
			if (offset > 60000L) {
				currentLoader.release();
			} else {
				return;
			}
		}

		currentLoader = new BannerLoader(adUnitId);
		currentLoader.load(loadCallback);
	}

	@Override
	public void onAdClicked() {
		if (listener != null) {
			listener.onAdClicked(this);
		}
	}

}
