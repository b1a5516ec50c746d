/*
 * Adapts a public BannerAdEventListener to the BaseBannerEventListener callbacks, so events raised
 * for a banner reach the listener supplied at construction. Each callback passes its arguments
 * through ArgChecks and then forwards them unchanged to that listener. Callbacks declared with an
 * Object ad cast it to InMobiBanner first, so a non-banner object fails with ClassCastException
 * before anything is forwarded. The IMRAID log callback does not forward directly: it reaches its
 * handler by reflection and swallows any failure.
 */
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.lang.reflect.Method;
import java.util.Map;

import unnamed.ArgChecks;

public final class BannerAdListenerWrapper extends BaseBannerEventListener
{
    /**
     * Receives every forwarded event; set once in the constructor and never replaced.
     */
    public final BannerAdEventListener listener;

    public BannerAdListenerWrapper(BannerAdEventListener adEventListener)
    {
        super();
        ArgChecks.checkNotNull(adEventListener, "adEventListener");
        this.listener = adEventListener;
    }

    @Override
    public void onAdDismissed(InMobiBanner ad)
    {
        ArgChecks.checkNotNull(ad, "ad");
        listener.onAdDismissed(ad);
    }

    @Override
    public void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status)
    {
        ArgChecks.checkNotNull(ad, "ad");
        ArgChecks.checkNotNull(status, "status");
        listener.onAdFetchFailed(ad, status);
    }

    @Override
    public void onRewardsUnlocked(InMobiBanner ad, Map<Object, ? extends Object> rewards)
    {
        ArgChecks.checkNotNull(ad, "ad");
        ArgChecks.checkNotNull(rewards, "rewards");
        // The raw Map cast only widens the wildcard type to what the listener's signature accepts;
        // the same map object is passed on.
        listener.onRewardsUnlocked(ad, (Map)rewards);
    }

    @Override
    public void onAdDisplayed(InMobiBanner ad)
    {
        ArgChecks.checkNotNull(ad, "ad");
        listener.onAdDisplayed(ad);
    }

    @Override
    public void onUserLeftApplication(InMobiBanner ad)
    {
        ArgChecks.checkNotNull(ad, "ad");
        listener.onUserLeftApplication(ad);
    }

    @Override
    public void onAdClicked(Object adObj, Map map)
    {
        // The cast comes before the argument check, so a wrong type surfaces as ClassCastException
        // rather than through ArgChecks, while a null adObj still casts and reaches the check.
        InMobiBanner inMobiBanner = (InMobiBanner)adObj;
        ArgChecks.checkNotNull(inMobiBanner, "ad");
        ArgChecks.checkNotNull(map, "params");
        listener.onAdClicked(inMobiBanner, map);
    }

    @Override
    public void onAdFetchSuccessful(Object adObj, AdMetaInfo info)
    {
        InMobiBanner inMobiBanner = (InMobiBanner)adObj;
        ArgChecks.checkNotNull(inMobiBanner, "ad");
        ArgChecks.checkNotNull(info, "info");
        listener.onAdFetchSuccessful(inMobiBanner, info);
    }

    @Override
    public void onAdImpression(Object adObj)
    {
        InMobiBanner inMobiBanner = (InMobiBanner)adObj;
        ArgChecks.checkNotNull(inMobiBanner, "ad");
        listener.onAdImpression(inMobiBanner);
    }

    @Override
    public void onAdLoadFailed(Object adObj, InMobiAdRequestStatus status)
    {
        InMobiBanner inMobiBanner = (InMobiBanner)adObj;
        ArgChecks.checkNotNull(inMobiBanner, "ad");
        ArgChecks.checkNotNull(status, "status");
        ArgChecks.checkNotNullExpressionValue(BaseBannerEventListener.class.getSimpleName(), "BannerAdEventListener::class.java.simpleName");
        listener.onAdLoadFailed(inMobiBanner, status);
    }

    @Override
    public void onAdLoadSucceeded(Object adObj, AdMetaInfo info)
    {
        InMobiBanner inMobiBanner = (InMobiBanner)adObj;
        ArgChecks.checkNotNull(inMobiBanner, "ad");
        ArgChecks.checkNotNull(info, "info");
        listener.onAdLoadSucceeded(inMobiBanner, info);
    }

    @Override
    public void onImraidLog(Object adObj, String data)
    {
        InMobiBanner inMobiBanner = (InMobiBanner)adObj;
        ArgChecks.checkNotNull(inMobiBanner, "ad");
        ArgChecks.checkNotNull(data, "data");
        // Looks up a class named IMraidLog and its imraidLog(listener, banner, data) method at run
        // time, then calls it on a new instance. If the class or method is absent, instantiation
        // fails, or the call throws, the exception is printed and the event is dropped.
        try {
            Class<?> forName = Class.forName("IMraidLog");
            Method declaredMethod = forName.getDeclaredMethod("imraidLog", new Class[] { BannerAdEventListener.class, InMobiBanner.class, String.class });
            ArgChecks.checkNotNullExpressionValue(declaredMethod, "clazz.getDeclaredMethod(\u2026:class.java\n            )");
            declaredMethod.invoke(forName.newInstance(), new Object[] { listener, inMobiBanner, data });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPayloadCreated(byte[] payload)
    {
        // Unlike the other callbacks, the payload is forwarded with no argument check.
        listener.onRequestPayloadCreated(payload);
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status)
    {
        ArgChecks.checkNotNull(status, "status");
        listener.onRequestPayloadCreationFailed(status);
    }
}
