/*
 * Callback that receives a result as a flag, an extra string and a type.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

interface ResultCallback {
    void onResult(int flag, String extra, int type);
}
