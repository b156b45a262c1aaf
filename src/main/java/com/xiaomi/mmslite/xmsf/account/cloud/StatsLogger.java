package com.xiaomi.mmslite.xmsf.account.cloud;

import mifx.miui.analytics.e;

/**
 * Pass-throughs to the given logger; a null logger throws NullPointerException.
 */
public class StatsLogger {

    public static void logMessage(e logger, String msg) {
        logger.dm(msg);
    }

    public static void logMessageWithValue(e logger, String msg, Object arg) {
        logger.c(msg, arg);
    }
}
