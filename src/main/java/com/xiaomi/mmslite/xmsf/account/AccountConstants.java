/*
 * Holds shared account constants: the forgot-password address built from the cloud account base
 * URL, and two fixed arrays of delay values.
 */
package com.xiaomi.mmslite.xmsf.account;

import mifx.miui.net.CloudClient;

public class AccountConstants {
    public static final String forgetPasswordUrl = (CloudClient.URL_ACCOUNT_BASE + "/forgetPassword");
    public static final int[] reactivateDelays = new int[]{5000, 5000, 20000, 20000};
    public static final int[] retryDelays = new int[]{2000, 5000, 10000, 20000, 20000, 20000, 20000};
}
