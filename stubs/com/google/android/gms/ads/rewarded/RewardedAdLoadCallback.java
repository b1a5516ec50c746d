// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
// Ads never fill: every load reports failure (no fill) on the main thread.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
