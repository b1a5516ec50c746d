// Stand-in for Google Mobile Ads' AdMobAdapter (network-extras key class), which can't be had here.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
