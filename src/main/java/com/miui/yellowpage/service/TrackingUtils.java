package com.miui.yellowpage.service;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mifx.miui.util.CryptoUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;

/**
 * The statistics endpoint's request format: the rows as one Base64 JSON array, signed over the
 * parameters sorted by name.
 */
class TrackingUtils {
    private static final String SIGN_SECRET = "YOUR_TRACKING_SECRET";

    /**
     * Goes through the system's proxy, when one is set. Replies are read at once, so each request
     * frees the connection for the next one.
     */
    static HttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
                ProxySelector.getDefault()));
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) throws IOException {
                if (response.getEntity() != null) {
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
            }
        });
        return client;
    }

    static String join(List<String> rows) {
        return new JSONArray(rows).toString();
    }

    static String encode(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SHA-1 of "name=value" pairs in name order, joined by '&', followed by the secret.
     */
    static String sign(List<NameValuePair> params) {
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new NameValuePairComparator());
        List<String> pairs = new ArrayList<String>();
        for (NameValuePair pair : sorted) {
            pairs.add(pair.getName() + "=" + pair.getValue());
        }
        return CryptoUtils.sha(TextUtils.join("&", pairs) + SIGN_SECRET);
    }

    static String buildQuery(List<NameValuePair> params) {
        return URLEncodedUtils.format(params, "UTF-8");
    }
}
