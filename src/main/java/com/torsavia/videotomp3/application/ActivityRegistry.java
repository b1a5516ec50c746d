/*
 * All access goes through synchronized static methods, so registering and unregistering from
 * different callbacks cannot corrupt the shared list.
 */
package com.torsavia.videotomp3.application;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's open activities, held weakly (each registers itself on creation, and is dropped when
 * destroyed).
 */
public class ActivityRegistry {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        // Compares by identity, so registering the same activity twice adds nothing.
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    public static synchronized void unregister(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Also prunes references whose activity was already collected.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
