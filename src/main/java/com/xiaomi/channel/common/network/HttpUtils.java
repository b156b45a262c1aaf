package com.xiaomi.channel.common.network;

import android.content.Context;

import com.xiaomi.common.library.util.NetworkUtils2;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    /**
     * GETs the url, or POSTs body when useGet is false, through the network's proxy if it has
     * one, and returns the reply decoded in charset. A status other than 200 throws IOException.
     */
    public static String requestString(Context context, URL url, boolean useGet, String body,
            String charset, Map<String, String> headers) throws IOException {
        HttpRequestBase request = NetworkUtils2.createHttpRequest(context, url.toString(), useGet);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        if (!useGet && body != null) {
            ((HttpPost) request).setEntity(new StringEntity(body, charset));
        }
        HttpResponse response = NetworkUtils2.createHttpClient().execute(request);
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        return EntityUtils.toString(response.getEntity(), charset);
    }
}
