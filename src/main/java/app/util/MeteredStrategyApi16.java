package app.util;

import android.net.ConnectivityManager;

/**
 * Uses the platform's own network metering check.
 */
class MeteredStrategyApi16 implements MeteredStrategy {
    @Override
    public boolean isActiveNetworkMetered(ConnectivityManager cm) {
        // NetworkUtil selects this on API 16 and later.
        return MeteredApi16Helper.isActiveNetworkMetered(cm);
    }
}
