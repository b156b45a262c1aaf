/*
 * Strategy chosen for API 13 to 15. It defers to the Wi-Fi-only rule in WifiMeteredHelper.
 */
package app.util;

import android.net.ConnectivityManager;

class MeteredStrategyApi13 implements MeteredStrategy {
    @Override
    public boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return WifiMeteredHelper.isActiveNetworkMetered(cm);
    }
}
