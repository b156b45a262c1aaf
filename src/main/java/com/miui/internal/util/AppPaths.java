package com.miui.internal.util;

import android.app.Application;

import java.io.File;

public abstract class AppPaths {
    private AppPaths() {
    }
    
    /**
     * Assigned by ProxyBootstrap.init.
     */
    public static Application application;
    
    /**
     * Native library directory of the com.miui package.
     */
    public static final String dataLibDir;
    
    /**
     * Installed apk path of the com.miui package, or null if none is found.
     */
    public static final String apkPath;

    /**
     * Base directory for installing 3rd party application's library
     */
    private static final String BASE_DIR_LIBRARY_PATH = "/data/data/";
    
    /**
     * Builds the path only; it does not check that the package or the directory exists.
     */
    public static String getLibraryDir(String packageName) {
        return  BASE_DIR_LIBRARY_PATH + packageName + "/lib/";
    }
    
    /**
     * The "-1" path wins over "-2". Returns null if neither file exists.
     */
    private static String findInstalledApk(String packageName) {
        String apkPath1 = "/data/app/" + packageName + "-1.apk";
        String apkPath2 = "/data/app/" + packageName + "-2.apk";
        String apkPath = null;
        if (new File(apkPath1).exists()) {
            apkPath = apkPath1;
        } else if (new File(apkPath2).exists()) {
            apkPath = apkPath2;
        }
        return apkPath;
    }
    
    static {
        // Both values are computed once, when the class loads.
        dataLibDir = getLibraryDir("com.miui");
        apkPath = findInstalledApk("com.miui");
    }
}
