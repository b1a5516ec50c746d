// Stand-in for the MoPub SDK (com.mopub:mopub-sdk), which can't be had here (MoPub was shut down). No ad is ever served.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public enum AdLogEvent {
        LOAD_ATTEMPTED,
        LOAD_SUCCESS,
        LOAD_FAILED,
        CLICKED
    }

    public static void log(AdLogEvent event, Object... args) {
        StringBuilder sb = new StringBuilder(event.name());
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        Log.d("MoPub", sb.toString());
    }
}
