/*
 * Web view screen that hands loaded pages an ExchangeInfoBridge under the JavaScript name
 * exchangeInfo.
 */
package com.xiaomi.mms.feature.welfare;

import android.os.Bundle;

import com.xiaomi.mms.ui.SimpleWebViewActivity;

public class WelfareWebViewActivity extends SimpleWebViewActivity {
    ExchangeInfoBridge bridge = new ExchangeInfoBridge(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // The bridge is created with the activity, so every page load sees the same object through
        // window.exchangeInfo.
        getWebView().addJavascriptInterface(bridge, "exchangeInfo");
    }

    @Override
    protected void startLoading() {
        super.startLoading();
    }
}
