/*
 * Forwards an event name, alone or with a value, to the given AnalyticsTracker, which must be
 * non-null.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import mifx.miui.analytics.AnalyticsTracker;

public class StatsLogger {

    public static void logMessage(AnalyticsTracker logger, String msg) {
        logger.trackPlainEvent(msg);
    }

    public static void logMessageWithValue(AnalyticsTracker logger, String msg, Object arg) {
        logger.trackEventValue(msg, arg);
    }
}
