/*
 * Shows a single web page whose url and title arrive as intent extras, with JavaScript and DOM
 * storage on and the cache bypassed. onCreate reads the extras, finds the views, sets up the
 * WebView through initWebView and starts the load. onStart then switches between the page and a
 * no-network view each time the activity becomes visible. The WebView and chrome clients come from
 * overridable factory methods, and the chrome client sends load progress back into this activity.
 */
package com.xiaomi.mms.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.NetworkUtils2;
import com.xiaomi.mms.utils.log.LogHelper;

public class SimpleWebViewActivity extends ActionBarActivity {
    ProgressBar progressBar;

    private WebView mWebView;
    private String mUrl;
    private View noNetworkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.simple_web_view_activity);

        // 加载title和url
        String title = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");

        // finish() does not end onCreate, so when an extra is missing the views are still set up
        // and loadUrl is still called with mUrl.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(mUrl)) {
            LogHelper.error("Should specify the url and title.");
            finish();
        } else {
            setTitle(title);
        }

        mWebView = (WebView) findViewById(R.id.web_content);
        noNetworkView = findViewById(R.id.no_network_welfare);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        initWebView();
        startLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not only in onCreate, so returning to the activity refreshes
        // which view is visible.
        if(!NetworkUtils2.isNetworkAvailable(this)){
            noNetworkView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    // 初始化webview
    protected void initWebView() {
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setWebChromeClient(getWebChromeClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of using cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    // 加载页面
    protected void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only at its start does it close the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected WebView getWebView(){
        return mWebView;
    }

    /**
     * Called once from initWebView during onCreate; a subclass can override this and
     * getWebChromeClient to supply its own clients.
     */
    protected WebViewClient getWebViewClient() {
        return new ContentWebViewClient(this);
    }

    protected WebChromeClient getWebChromeClient() {
        return new ProgressWebChromeClient(this);
    }
}
