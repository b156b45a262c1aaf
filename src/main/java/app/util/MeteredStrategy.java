package app.util;

import android.net.ConnectivityManager;

/**
 * Strategy interface for providing effective network metering.
 */
interface MeteredStrategy {
    /**
     * NetworkUtil picks one implementation per SDK level.
     */
    boolean isActiveNetworkMetered(ConnectivityManager cm);
}
