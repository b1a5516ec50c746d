/*
 * Reports whether any network is currently connected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns true at the first connected NetworkInfo it finds. It returns false when the service
     * is missing, the array is null or empty, no network is connected, or any exception is thrown;
     * the exception is only printed.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connect = null;
            connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                NetworkInfo[] networkInfo = connect.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        NetworkInfo info = networkInfo[i];
                        if (info != null && info.isConnected()) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
