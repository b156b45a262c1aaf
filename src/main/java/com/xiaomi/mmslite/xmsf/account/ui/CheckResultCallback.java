/*
 * Callback that receives one CheckResult from the settings fragment's check.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

interface CheckResultCallback {
    void onCheckResult(MiCloudSettingsFragment.CheckResult checkResult);
}
