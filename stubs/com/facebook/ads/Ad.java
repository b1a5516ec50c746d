// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which can't be had here. No ad is ever served.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
