/*
 * Forwards a loaded media list to a listener that is held only weakly, delivering it later through
 * a Runnable posted via MyApplication. If the listener has been collected, the list is dropped.
 */
package com.torsavia.videotomp3.picker;

import java.lang.ref.WeakReference;
import java.util.List;

import com.torsavia.videotomp3.application.MyApplication;

import unnamed.OnlineRingtoneInfo;

public class WeakResultDispatcher implements MediaLoader.MediaListCallback, Runnable {
    /**
     * Holds only the latest list. A newer list replaces an undelivered one, and any extra queued
     * run finds null and delivers nothing.
     */
    private List<OnlineRingtoneInfo> pendingItems;
    private WeakReference<MediaLoader.MediaListCallback> listenerRef;

    WeakResultDispatcher(MediaLoader.MediaListCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onMediaListLoaded(List<OnlineRingtoneInfo> items) {
        if (listenerRef.get() == null) {
            return;
        }
        synchronized (this) {
            pendingItems = items;
        }
        MyApplication.getInstance().post(this);
    }

    @Override
    public void run() {
        MediaLoader.MediaListCallback listener = listenerRef.get();
        List<OnlineRingtoneInfo> items;
        synchronized (this) {
            items = pendingItems;
            pendingItems = null;
        }
        // Checks again, because the listener may have been collected between posting and running.
        if (listener != null && items != null) {
            listener.onMediaListLoaded(items);
        }
    }
}
