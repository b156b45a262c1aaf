package com.xiaomi.common.library;

/**
 * Runs work on the main thread, after what is already queued there.
 */
public class MainThreadRunner {
    public static void post(Runnable runnable) {
        HandlerUtils.postDelayed(runnable, 0);
    }
}
