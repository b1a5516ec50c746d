package com.torsavia.videotomp3.application;

import android.app.Activity;

/** Run by BaseActivity before super.onCreate: records the activity in the ActivityRegistry. */
public class ActivityHelper {

    public static void prepare(Activity activity) {
        ActivityRegistry.register(activity);
    }
}
