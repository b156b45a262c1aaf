package com.xiaomi.mms.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's links in the activity's view, and hides its progress bar once a page is loaded.
 */
public class ContentWebViewClient extends WebViewClient {
    final SimpleWebViewActivity activity;

    protected ContentWebViewClient(SimpleWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
