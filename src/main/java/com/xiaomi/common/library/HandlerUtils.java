package com.xiaomi.common.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class HandlerUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }
}
