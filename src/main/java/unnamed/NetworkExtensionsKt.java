/*
 * Static helper returning the connectivity manager's active network, or null when there is none.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkExtensionsKt {
    public static final Network getActiveNetwork(ConnectivityManager connectivityManager) {
        return connectivityManager.getActiveNetwork();
    }
}
