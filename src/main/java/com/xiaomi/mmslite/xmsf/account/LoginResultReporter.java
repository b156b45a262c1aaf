package com.xiaomi.mmslite.xmsf.account;

import android.content.Context;

import mifx.miui.analytics.AnalyticsTracker;

/**
 * Counts login outcomes in the usage statistics.
 */
class LoginResultReporter {

    static void report(Context context, boolean success, String reason, Exception e) {
        AnalyticsTracker.trackEvent("login_result", success ? "success" : reason);
    }
}
