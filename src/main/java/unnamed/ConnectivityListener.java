/*
 * Tracks whether the device has a connected active network and tells a Listener each time that
 * state flips. onStart registers a connectivity broadcast receiver and onStop removes it; the
 * registered flag makes repeated calls harmless. onDestroy does nothing, so onStop must run to
 * release the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens to network connectivity changes while registered and notifies a {@link Listener}.
 */
class ConnectivityListener implements LifecycleObserver {

    private final Context appContext;
    private final Listener listener;
    private final BroadcastReceiver receiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Compares against the previous reading so only real transitions reach the
                    // listener; repeated broadcasts with the same state are dropped.
                    boolean wasConnected = connected;
                    connected = isNetworkConnected(context);
                    if (wasConnected != connected) {
                        listener.onConnectivityChanged(connected);
                    }
                }
            };

    private boolean registered;
    private boolean connected;

    /**
     * Creates an instance.
     *
     * @param context  Any context.
     * @param listener A {@link Listener} to notify of connection changes.
     */
    public ConnectivityListener(Context context, LifecycleObserver.Listener listener) {
        // Keeping the application context means the registration does not hold on to a passed-in
        // activity.
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void register() {
        if (registered) {
            return;
        }
        // Reading the state before registering gives the first broadcast a baseline, so it only
        // notifies if the state has changed since then.
        connected = isNetworkConnected(appContext);
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    private void unregister() {
        if (!registered) {
            return;
        }
        appContext.unregisterReceiver(receiver);
        registered = false;
    }

    @Override
    public void onStart() {
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }

}
