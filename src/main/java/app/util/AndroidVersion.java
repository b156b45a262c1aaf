/*
 * Reports the running platform's API level and this app's version name. Each boolean helper
 * compares Build.VERSION.SDK_INT, read through getSdkInt(), against a named version code, so
 * callers can branch on levels 14, 16, 18 or 19.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class AndroidVersion {
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * If the package lookup throws, the empty initial value is returned. On success, versionName
     * is returned as it is.
     */
    public static String getVersionName(final Context context) {
        String result = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pinfo.versionName;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isApi14OrLater() {
        return getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isApi16OrLater() {
        return getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isApi18OrLater() {
        return getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Exact negation of isApi18OrLater(): true only for levels 17 and below.
     */
    public static boolean isBeforeApi18() {
        return getSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isApi19OrLater() {
        return getSdkInt() >= Build.VERSION_CODES.KITKAT;
    }
}
