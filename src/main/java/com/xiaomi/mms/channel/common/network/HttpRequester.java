package com.xiaomi.mms.channel.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.text.TextUtils;

import com.xiaomi.channel.tools.NetworkUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import mifx.miui.util.CommonUtils;

import org.apache.http.NameValuePair;

/**
 * The channel's HTTP calls: form posts, gets and downloads over HttpURLConnection. On a mobile
 * network with a carrier proxy the request goes to the proxy, with the real host in X-Online-Host.
 */
public class HttpRequester {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils2.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return CommonUtils.isWifiConnected(context);
    }

    public static boolean shouldUseProxy(Context context) {
        return NetworkUtils2.getActiveNetworkType(context) == ConnectivityManager.TYPE_MOBILE
                && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    /**
     * The same path and query on the carrier proxy.
     */
    public static String toProxyUrl(URL url) {
        String file = TextUtils.isEmpty(url.getFile()) ? "/" : url.getFile();
        return "http://" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort() + file;
    }

    private static HttpURLConnection open(Context context, URL url, String userAgent, String cookie,
            Map<String, String> headers) throws IOException {
        HttpURLConnection conn;
        if (shouldUseProxy(context)) {
            conn = (HttpURLConnection) new URL(toProxyUrl(url)).openConnection();
            conn.setRequestProperty("X-Online-Host", url.getHost());
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (!TextUtils.isEmpty(userAgent)) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        if (!TextUtils.isEmpty(cookie)) {
            conn.setRequestProperty("Cookie", cookie);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * The reply's body, or null when the server answers other than 200.
     */
    private static String readString(HttpURLConnection conn) throws IOException {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(conn.getInputStream(), out);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    public static String postForString(Context context, String url, List<NameValuePair> params,
            Map<String, String> headers, String userAgent, String cookie) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair param : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(context, new URL(url), userAgent, cookie, headers);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return readString(conn);
    }

    public static String getString(Context context, URL url) throws IOException {
        return getStringWithHeaders(context, url, null, null, null);
    }

    public static String getStringWithHeaders(Context context, URL url, String userAgent, String cookie,
            Map<String, String> headers) throws IOException {
        return readString(open(context, url, userAgent, cookie, headers));
    }

    /**
     * Writes the body into out and closes it; false when the server or the network fails.
     */
    public static boolean downloadFile(String url, OutputStream out, Context context) {
        try {
            HttpURLConnection conn = open(context, new URL(url), null, null, null);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                copy(conn.getInputStream(), out);
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // the download's result stands
            }
        }
    }
}
