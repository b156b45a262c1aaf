/*
 * Strategy chosen for API 8 to 12, using the same Wi-Fi-only rule.
 */
package app.util;

import android.net.ConnectivityManager;

class MeteredStrategyApi8 implements MeteredStrategy {
    @Override
    public boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return WifiMeteredHelper.isActiveNetworkMetered(cm);
    }
}
