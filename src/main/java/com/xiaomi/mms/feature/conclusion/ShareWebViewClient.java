/*
 * Intercepts navigation in the share WebView. mixin: links act as commands: a share host runs the
 * share method named by its target parameter, and a welfare host opens the welfare URL once a
 * share has been recorded. Links containing newwindow=true open in an external browser, and all
 * other links get the default WebView handling. Returning true stops the WebView from loading the
 * URL itself.
 */
package com.xiaomi.mms.feature.conclusion;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.miui.mmslite.R;

class ShareWebViewClient extends WebViewClient {
    final ShareActivity activity;

    ShareWebViewClient(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mixin:")) {
            Uri uri = Uri.parse(url);
            String host = uri.getAuthority();

            if (host.equalsIgnoreCase("share")) {
                String target = uri.getQueryParameter("target");
                // A share command with no target, or with an unrecognised target, is consumed and
                // does nothing.
                if (target == null) {
                    return true;
                }
                if (target.equalsIgnoreCase("weibo")) {
                    activity.prepareWeiboShare(true);
                } else if (target.equalsIgnoreCase("weixin")) {
                    activity.shareToWeixin();
                } else if (target.equalsIgnoreCase("miliao")) {
                    activity.shareToMiliao();
                } else if (target.equalsIgnoreCase("qzone")) {
                    activity.shareToQzone();
                }
            } else if (host.equalsIgnoreCase("welfare")) {
                final String scheme = "mixin://welfare?target=";
                final String welfareUrl = url.substring(scheme.length());

                if (activity.isShared()) {
                    activity.openWelfare(welfareUrl);
                    // Remind type 1 maps to the welfare_title_share string in WelfareUtils.
                    activity.scheduleWelfareRemind(welfareUrl, 1);
                } else {
                    Toast.makeText(activity, R.string.welfare_not_shared, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (url.indexOf("newwindow=true") != -1) {
            activity.openInBrowser(url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }

        return true;
    }
}
