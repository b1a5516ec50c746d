// Stand-in for the MoPub SDK (com.mopub:mopub-sdk), which can't be had here (MoPub was shut down). No ad is ever served.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN,
    POTENTIAL_WHITELIST,
    DNT
}
