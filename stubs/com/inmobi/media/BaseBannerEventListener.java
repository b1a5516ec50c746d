// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads), which can't be had here. No ad is ever served.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/** The SDK-internal banner event base that BannerAdListenerWrapper adapts. */
public abstract class BaseBannerEventListener {
    public abstract void onAdDismissed(InMobiBanner ad);

    public abstract void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status);

    public abstract void onRewardsUnlocked(InMobiBanner ad, Map<Object, ? extends Object> rewards);

    public abstract void onAdDisplayed(InMobiBanner ad);

    public abstract void onUserLeftApplication(InMobiBanner ad);

    public abstract void onAdClicked(Object ad, Map params);

    public abstract void onAdFetchSuccessful(Object ad, AdMetaInfo info);

    public abstract void onAdImpression(Object ad);

    public abstract void onAdLoadFailed(Object ad, InMobiAdRequestStatus status);

    public abstract void onAdLoadSucceeded(Object ad, AdMetaInfo info);

    public abstract void onImraidLog(Object ad, String data);

    public abstract void onRequestPayloadCreated(byte[] payload);

    public abstract void onRequestPayloadCreationFailed(InMobiAdRequestStatus status);
}
