/*
 * Detects whether the caller runs on the main looper's thread; ensureUiThread throws
 * IllegalStateException otherwise, and a thread without a looper counts as not the UI thread.
 */
package com.xiaomi.common.library.util;

import android.os.Looper;

public class ThreadUtils {
    public ThreadUtils() {
        super();
    }

    public static void ensureUiThread() {
        if(!ThreadUtils.isUiThread()) {
            throw new IllegalStateException("ensureUiThread: thread check failed");
        }
    }

    public static boolean isUiThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
