// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads), which can't be had here. No ad is ever served.
package com.inmobi.ads;

public class AdMetaInfo {
}
