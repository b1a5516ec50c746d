// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the pre-v20 native formats), which can't be had here.
// Ads never fill: no native ad is ever handed out.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
