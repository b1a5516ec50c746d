// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which can't be had here. No ad is ever served.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
