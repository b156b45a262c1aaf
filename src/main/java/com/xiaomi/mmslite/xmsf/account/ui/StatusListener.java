/*
 * Callback that receives progress as a status code, plus a completion signal.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

public interface StatusListener {
    void onProgress(int status);

    void onComplete();
}
