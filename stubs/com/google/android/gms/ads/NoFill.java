// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
// Ads never fill: every load reports failure (no fill) on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts the no-fill answer of every stand-in load to the main thread, as the real SDK answers asynchronously. */
public final class NoFill {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static LoadAdError error() {
        return LoadAdError.noFill();
    }

    public static void post(Runnable answer) {
        HANDLER.post(answer);
    }
}
