/*
 * Holds one background banner load for RefreshingBannerAd. It builds a container for the ad unit,
 * starts it with the caller's listener, and records its creation time so a stale pending load can
 * be replaced.
 */
package com.torsavia.adcool.banner;

import com.torsavia.adcool.R;

import unnamed.AdConfigFactory;
import unnamed.AdContainer;
import unnamed.AdListener2;

class BannerLoader {

    final long createdAt = System.currentTimeMillis();
    private final AdContainer container;

    BannerLoader(String adUnit) {
        this.container = new AdContainer(AdConfigFactory.create(adUnit), false, R.layout.adcool_banner);
    }

    void release() {
        container.destroy(true);
    }

    AdContainer getContainer() {
        return container;
    }

    void load(AdListener2 loadCallback) {
        container.setAdListener(loadCallback);
        container.load();
    }

}
