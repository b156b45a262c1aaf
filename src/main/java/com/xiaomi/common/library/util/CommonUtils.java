/*
 * Holds the application context and related process-wide values set by init, plus small file and
 * stream helpers. getApplicationContext is the access point other utilities use, and it throws
 * until init has run; init also records the source id as cacheDir and looks up the current process
 * name.
 */
package com.xiaomi.common.library.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class CommonUtils {
    static Context appContext;
    static String cacheDir;
    private static Boolean initialized;
    static String processName;

    static {
        CommonUtils.appContext = null;
        CommonUtils.cacheDir = null;
        CommonUtils.processName = null;
        CommonUtils.initialized = null;
    }

    public CommonUtils() {
        super();
    }

    /**
     * Accepts null and swallows only IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            }
            catch(IOException ignored) {
            }
        }
    }

    /**
     * A plain file at the path is deleted so a directory can be created there; false is returned
     * only when an exception is thrown, such as for a null path.
     */
    public static boolean ensureDirectory(String dir) {
        boolean ret = true;
        try {
            File f = new File(dir);
            if(f.exists() && !f.isDirectory()) {
                f.delete();
            }

            if(!f.exists()) {
                f.mkdirs();
            }
        }
        catch(Exception e) {
            Log.e("Utilities", "ensureDirectory - " + e);
            ret = false;
        }

        return ret;
    }

    public static Context getApplicationContext() {
        if(CommonUtils.appContext == null) {
            throw new IllegalStateException("sApplicationContext is null. Common library is used before initialize!");
        }

        return CommonUtils.appContext;
    }

    public static void init(Application app, String sourceId) {
        CommonUtils.appContext = app;
        CommonUtils.cacheDir = sourceId;
        // Null when the current pid is absent from the running process list.
        CommonUtils.processName = ProcessUtils.findProcessName(app);
    }
}
