/*
 * Finds the name of the current process by matching its pid against the activity manager's running
 * app processes, and derives cached variants from it. findProcessName works on any given context
 * without caching, while getProcessName uses the library's application context and caches the
 * first match. getSafeProcessName swaps colons for dashes, and getShortProcessName keeps the first
 * four characters of HashUtils.md5 of the name.
 */
package com.xiaomi.common.library.util;

import android.app.ActivityManager;
import android.content.Context;

import app.log.HashUtils;

public class ProcessUtils {
    static String cachedProcessName;
    static String cachedShortProcessName;

    static {
        ProcessUtils.cachedProcessName = null;
        ProcessUtils.cachedShortProcessName = null;
    }

    public ProcessUtils() {
        super();
    }

    public static String findProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String ret;
        for(ActivityManager.RunningAppProcessInfo info : ((ActivityManager)context.getSystemService("activity"))
                .getRunningAppProcesses()) {
            if(info.pid == pid) {
                ret = info.processName;
                return ret;
            }
        }

        // Returns null when no entry matches the current pid.
        ret = null;
        return ret;
    }

    public static String getProcessName() {
        String ret1;
        if(ProcessUtils.cachedProcessName != null) {
            ret1 = ProcessUtils.cachedProcessName;
        }
        else {
            Context context = CommonUtils.getApplicationContext();
            if(context == null) {
                ret1 = "unknown";
            }
            else {
                // A failed match returns "unknown" without caching it, so the next call searches
                // again.
                String ret0 = "unknown";
                if(ProcessUtils.cachedProcessName == null) {
                    int pid = android.os.Process.myPid();
                    for(ActivityManager.RunningAppProcessInfo info : ((ActivityManager)CommonUtils.getApplicationContext()
                            .getSystemService("activity")).getRunningAppProcesses()) {
                        if(info.pid == pid) {
                            ProcessUtils.cachedProcessName = info.processName;
                            ret0 = ProcessUtils.cachedProcessName;
                            break;
                        }
                    }
                }

                ret1 = ret0;
            }
        }

        return ret1;
    }

    public static String getSafeProcessName() {
        // For example "app:remote" becomes "app-remote".
        return ProcessUtils.getProcessName().replace(':', '-');
    }

    public static String getShortProcessName() {
        if(ProcessUtils.cachedShortProcessName == null) {
            // When the name was not found this hashes "unknown" and keeps that result for all
            // later calls.
            ProcessUtils.cachedShortProcessName = HashUtils.md5(ProcessUtils.getProcessName()).substring(0, 4);
        }

        return ProcessUtils.cachedShortProcessName;
    }
}
