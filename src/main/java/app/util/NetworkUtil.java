/*
 * Picks a metering strategy once, in the static initializer, by API level (16 and up, 13 to 15, 8
 * to 12, or below 8). Every isActiveNetworkMetered call is routed through that strategy.
 */
package app.util;

import android.net.ConnectivityManager;
import android.os.Build;

public class NetworkUtil {
    private static MeteredStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            strategy = new MeteredStrategyApi16();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            strategy = new MeteredStrategyApi13();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            strategy = new MeteredStrategyApi8();

        } else {
            strategy = new MeteredStrategyLegacy();
        }
    }

    public static boolean isActiveNetworkMetered(final ConnectivityManager cm) {
        return strategy.isActiveNetworkMetered(cm);
    }
}
