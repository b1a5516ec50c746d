package com.torsavia.videotomp3.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Process-wide start-up work, run from MyApplication.onCreate once the handler and the instance
 * are set: keeps MyApplication.activityCount (activities currently started), which tells screens
 * whether the app went to the background.
 */
public class AppInitializer {

    public static void init(MyApplication app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                MyApplication.activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                MyApplication.activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityRegistry.unregister(activity);
            }
        });
    }
}
