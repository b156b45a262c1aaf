/*
 * Treats the active network as metered unless it exists and is of type Wi-Fi. With no active
 * network it returns true.
 */
package app.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class WifiMeteredHelper {
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        boolean metered = true;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    metered = false;
                    break;
            }
        }

        return metered;
    }
}
