/*
 * Callback carrying a cancel flag, an email address and cached data.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

public interface ResultListener {
    void onResult2(boolean cancel, String emailAddress, String cachedData);
}
