/*
 * A WebChromeClient for the share WebView that passes progress updates to the default handling;
 * the shown code never reads the activity it stores.
 */
package com.xiaomi.mms.feature.conclusion;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ShareWebChromeClient extends WebChromeClient {
    final ShareActivity activity;

    ShareWebChromeClient(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
