/*
 * Derives the locations of web view resources: a webview directory and a webview_temp staging
 * directory under the app files directory, each with a build.hash file, plus a fixed zip name.
 */
package com.miui.yellowpage.query;

import android.content.Context;

public class WebViewPaths {
    public static String getWebViewDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/webview";
    }

    public static String getWebViewTempDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/webview_temp";
    }

    public static String getWebViewTempHashFile(Context context) {
        return getWebViewTempDir(context) + "/build.hash";
    }

    public static String getWebViewHashFile(Context context) {
        return getWebViewDir(context) + "/build.hash";
    }

    public static String getWebViewZipName(Context context) {
        return "webview.zip";
    }
}
