/*
 * Callback that receives a success flag together with a value and an extra string.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

public interface ResultCallback2 {
    void onResult(boolean success, String value, String extra);
}
