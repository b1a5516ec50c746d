// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
// Ads never fill: every load reports failure (no fill) on the main thread.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
