// Stand-in for a utility of the com.cc.promote library (self-promotion / update glue), which can't be had here.
// There is no promotion/update server here: fetch answers "" (nothing new).
package com.cc.promote.utils;

import android.content.Context;

public class UpdateFetcher {
    public UpdateFetcher(Context context) {
    }

    public String fetch() {
        return "";
    }
}
