/*
 * Reads package facts through a lazily fetched PackageManager, including an APK build time taken
 * from the modification time of the classes.dex entry in the installed APK. getBuildTimeHash
 * converts that time with TypedValueFactory.fromLong on first call and caches the string.
 */
package com.xiaomi.common.library.util;

import android.content.pm.PackageManager;

import java.util.zip.ZipFile;

public class PackageUtils {
    static String buildTimeHash;
    static int cachedVersion;
    static String cachedVersionName;
    static PackageManager packageManager;

    static {
        PackageUtils.packageManager = null;
        PackageUtils.cachedVersion = -1;
        PackageUtils.cachedVersionName = null;
        PackageUtils.buildTimeHash = null;
    }

    public PackageUtils() {
        super();
    }

    public static long getApkBuildTime(String packageName) {
        PackageUtils.ensurePackageManager();
        // Any failure, such as an unknown package or a missing dex entry, is swallowed and leaves
        // -1.
        long ret = -1;
        try {
            ret = new ZipFile(PackageUtils.packageManager.getApplicationInfo(packageName, 0)
                    .sourceDir).getEntry("classes.dex").getTime();
        }
        catch(Exception e) {
        }

        return ret;
    }

    public static String getBuildTimeHash() {
        if(PackageUtils.buildTimeHash == null) {
            // A failed lookup passes -1 to the converter; a non-null result is kept for all later
            // calls.
            PackageUtils.buildTimeHash = TypedValueFactory.fromLong(PackageUtils.getApkBuildTime(
                    PackageUtils.getPackageName()));
        }

        return PackageUtils.buildTimeHash;
    }

    public static String getPackageName() {
        return CommonUtils.getApplicationContext().getPackageName();
    }

    private static void ensurePackageManager() {
        // Requires CommonUtils.init first, otherwise getApplicationContext throws.
        if(PackageUtils.packageManager == null) {
            PackageUtils.packageManager = CommonUtils.getApplicationContext().getPackageManager();
        }
    }
}
