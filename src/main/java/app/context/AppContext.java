/*
 * Keeps one static Context that init stores and getAppContext returns; null before init.
 */
package app.context;

import android.content.Context;

public class AppContext {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context) {
        appContext = context;
    }
}
