// Stand-in for the MoPub SDK (com.mopub:mopub-sdk), which can't be had here (MoPub was shut down). No ad is ever served.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    INTERNAL_ERROR,
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED
}
