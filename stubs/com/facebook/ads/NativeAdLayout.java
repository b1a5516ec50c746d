// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which can't be had here. No ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
