// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads), which can't be had here. No ad is ever served.
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class InMobiBanner extends RelativeLayout {
    public InMobiBanner(Context context, long placementId) {
        super(context);
    }
}
