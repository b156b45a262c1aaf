/*
 * Holds the activity that registers this object as a web page's JavaScript interface.
 */
package com.xiaomi.mms.feature.welfare;

public class ExchangeInfoBridge {
    final WelfareWebViewActivity activity;

    public ExchangeInfoBridge(WelfareWebViewActivity activity) {
        this.activity = activity;
    }
}
