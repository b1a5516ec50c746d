// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which can't be had here. No ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
