/*
 * For each of two fixed package names, asks ActivityManager.killBackgroundProcesses to end that
 * package's background processes if the package is installed.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class ProcessKiller {
    public static void killBackgroundApps(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager pm = context.getPackageManager();

        for (final String blocked : new String[]{
                "com.tencent.pb",
                "com.cootek.smartdialer"
        }) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // skips the kill call for that name.
                pm.getPackageInfo(blocked, 0);
                am.killBackgroundProcesses(blocked);
            }

            catch (final PackageManager.NameNotFoundException nnfe) {
                // Not available, no need to operate.
            }
        }
    }
}
