// Stand-in for the com.cc.promote library's AdLogger (the library can't be had); writes to the device log.
package com.cc.promote;

import android.content.Context;
import android.util.Log;

public class AdLogger {
    private static final AdLogger instance = new AdLogger();

    public static AdLogger getInstance() {
        return instance;
    }

    public void log(Context context, String message) {
        Log.d("AdLogger", message);
    }
}
