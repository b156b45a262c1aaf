package com.miui.cloudservice.util;

import android.accounts.Account;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.net.CloudClient;
import mifx.miui.net.CloudCoder;
import mifx.miui.net.exception.MiCloudServerException;

/**
 * Requests to the MiCloud servers under a service token: parameters are encrypted with the
 * token's security and signed, the token goes in the Cookie header, and the reply body comes
 * back encrypted with the same security.
 */
public class NetworkUtils {

    public enum HttpMethod {
        GET, POST
    }

    public static String encryptValue(String security, String value)
            throws IllegalBlockSizeException, BadPaddingException {
        return CloudCoder.encodeString(security, value, "UTF-8");
    }

    /**
     * Signs the parameters as given, that is already encrypted.
     */
    public static String generateSignature(HttpMethod method, String url, List<? extends NameValuePair> params,
            String security) {
        Map<String, String> map = new HashMap<String, String>();
        for (NameValuePair param : params) {
            map.put(param.getName(), param.getValue());
        }
        return CloudCoder.generateSignature(method.name(), url, map, security);
    }

    public static String appendUrl(String url, List<? extends NameValuePair> params) {
        return url + "?" + URLEncodedUtils.format(params, "UTF-8");
    }

    public static Header getAuthHeader(Account account, ExtendedAuthToken authToken) {
        return new BasicHeader("Cookie", "serviceToken=" + authToken.authToken + "; userId=" + account.name);
    }

    /**
     * Goes through the system's proxy, when one is set.
     */
    public static HttpClient getHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
                ProxySelector.getDefault()));
        HttpProtocolParams.setUserAgent(client.getParams(), CloudClient.getUserAgent());
        return client;
    }

    /**
     * The decrypted reply; an error status is an IOException.
     */
    public static String secureGet(String url, Header authHeader, String security)
            throws IOException, IllegalBlockSizeException, BadPaddingException {
        try {
            return requestGet(url, authHeader, security);
        } catch (MiCloudServerException e) {
            throw new IOException(e.getMessage() + " at " + url, e);
        }
    }

    public static String securePost(String url, HttpEntity entity, Header authHeader, String security)
            throws IOException, IllegalBlockSizeException, BadPaddingException {
        try {
            return requestPost(url, entity, authHeader, security);
        } catch (MiCloudServerException e) {
            throw new IOException(e.getMessage() + " at " + url, e);
        }
    }

    /**
     * The decrypted reply; an error status is a MiCloudServerException.
     */
    public static String requestGet(String url, Header authHeader, String security)
            throws IOException, IllegalBlockSizeException, BadPaddingException {
        HttpGet get = new HttpGet(url);
        get.setHeader(authHeader);
        return send(get, security);
    }

    public static String requestPost(String url, HttpEntity entity, Header authHeader, String security)
            throws IOException, IllegalBlockSizeException, BadPaddingException {
        HttpPost post = new HttpPost(url);
        post.setHeader(authHeader);
        post.setEntity(entity);
        return send(post, security);
    }

    private static String send(HttpUriRequest request, String security)
            throws IOException, IllegalBlockSizeException, BadPaddingException {
        HttpResponse response = getHttpClient().execute(request);
        int status = response.getStatusLine().getStatusCode();
        if (MiCloudServerException.isMiCloudServerException(status)) {
            throw new MiCloudServerException(status);
        }
        return CloudCoder.decodeString(security, EntityUtils.toString(response.getEntity(), "UTF-8"), "UTF-8");
    }
}
