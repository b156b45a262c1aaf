/*
 * Forwards WebView load progress (0 to 100) to the owning SimpleWebViewActivity, scaled by 100 to
 * the window progress range of 0 to 10000.
 */
package com.xiaomi.mms.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebChromeClient extends WebChromeClient {

    final SimpleWebViewActivity activity;

    protected ProgressWebChromeClient(SimpleWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.setProgress(progress * 100);
    }
}
