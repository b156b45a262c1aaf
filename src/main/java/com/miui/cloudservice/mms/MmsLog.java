package com.miui.cloudservice.mms;

import android.util.Log;

public class MmsLog {
    private static String getCallerPosition() {
        // Index 4 assumes getCallerPosition is called directly from verbose, warn, error or exception. Adding a
        // wrapper shifts which frame is reported.
        StackTraceElement e = Thread.currentThread().getStackTrace()[4];
        return e.getFileName() + "(" + e.getLineNumber() + "): ";
    }

    public static void verbose(String msg) {
        Log.v("CloudService.Mms.XXLL", getCallerPosition() + msg);
    }

    public static void warn(String msg) {
        Log.w("CloudService.Mms.XXLL", getCallerPosition() + msg);
    }

    public static void error(String msg) {
        Log.e("CloudService.Mms.XXLL", getCallerPosition() + msg);
    }

    public static void exception(Exception e) {
        Log.e("CloudService.Mms.XXLL", getCallerPosition() + "Caught exception", e);
    }
}
