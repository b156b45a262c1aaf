/*
 * Strategy used below API 8. It reports metered unless an active network exists and is of type
 * Wi-Fi, so having no connection at all also counts as metered.
 */
package app.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class MeteredStrategyLegacy implements MeteredStrategy {
    @Override
    public boolean isActiveNetworkMetered(ConnectivityManager cm) {
        boolean metered = true;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    metered = false;
                    break;

                default:
                    break;
            }
        }

        return metered;
    }
}
