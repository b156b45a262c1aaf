/*
 * Delegates straight to ConnectivityManager.isActiveNetworkMetered, available from API 16.
 */
package app.util;

import android.net.ConnectivityManager;

class MeteredApi16Helper {
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return cm.isActiveNetworkMetered();
    }
}
