/*
 * Builds Apache HTTP clients and GET or POST requests, routing a request through the system proxy
 * when the active network is not Wi-Fi. createHttpRequest consults getProxyHost and getProxyPort,
 * which on API 16 and later look up a java.net.Proxy through a reflective call to
 * android.net.Proxy.getProxy and cache it in a static field shared by both methods. Earlier
 * versions use the static android.net.Proxy host and port getters instead. The request comes back
 * as a generic type, so the caller's declared type must match useGet.
 */
package com.xiaomi.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkUtils2 {
    /**
     * Filled on the first successful lookup and then reused for every later url; a cached NO_PROXY
     * makes both getters report no proxy.
     */
    private static Proxy proxy;

    public NetworkUtils2() {
        super();
    }

    public static HttpClient createHttpClient() {
        BasicHttpParams httpParam = new BasicHttpParams();
        // 20-second connect and read timeouts and an 8 KB socket buffer.
        HttpConnectionParams.setConnectionTimeout(httpParam, 20000);
        HttpConnectionParams.setSoTimeout(httpParam, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParam, 8192);
        return new DefaultHttpClient(httpParam);
    }

    @SuppressWarnings("unchecked")
    public static <T> T createHttpRequest(Context context, String url, boolean useGet) {
        HttpHost proxy = null;
        String proxyHost = null;
        int proxyPort = -1;
        NetworkInfo netInfo = null;
        HttpRequest request = null;
        int useProxy = 0;
        // A null ConnectivityManager or no active network leaves useProxy at 0, giving a direct
        // request.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        if(cm != null) {
            netInfo = cm.getActiveNetworkInfo();
        }

        // Only route through the proxy when not on Wi-Fi
        if(netInfo != null && netInfo.getType() != 1) {
            proxyHost = NetworkUtils2.getProxyHost(context, url);
            proxyPort = NetworkUtils2.getProxyPort(context, url);
            // Needs both a host and a positive port; a host with port -1 still yields a direct
            // request.
            useProxy = proxyHost != null && proxyPort > 0 ? 1 : 0;
        }

        if(!useGet) {
            try {
                // Re-encodes the url through its platform-default bytes as UTF-8; an invalid url
                // makes the constructor throw, which is logged and yields null.
                request = new HttpPost(new String(url.getBytes(), "UTF-8"));
            }
            catch(Exception e) {
                Log.w("OnlineUtilites", e);
                request = null;
            }
        }
        else {
            try {
                request = new HttpGet(new String(url.getBytes(), "UTF-8"));
            }
            catch(Exception e) {
                Log.w("OnlineUtilites", e);
                request = null;
            }
        }

        if(request != null) {
            if(useProxy != 0) {
                proxy = new HttpHost(proxyHost, proxyPort);
                // The proxy is set on the request's own params, so it applies only to this
                // request.
                ConnRouteParams.setDefaultProxy(request.getParams(), proxy);
            }
        }
        else {
            request = null;
        }

        // Unchecked cast: assigning a GET result to an HttpPost variable fails with
        // ClassCastException at the caller.
        return (T) request;
    }

    public static String getProxyHost(Context context, String url) {
        String host = null;
        // Before API 16 the static getter answers directly and the cache is not touched.
        if(Build.VERSION.SDK_INT < 16) {
            host = android.net.Proxy.getHost(context);
        }
        else if(NetworkUtils2.proxy != null && NetworkUtils2.proxy == Proxy.NO_PROXY) {
            host = null;
        }
        else {
            if(NetworkUtils2.proxy == null) {
                try {
                    Class[] params = new Class[2];
                    params[0] = Context.class;
                    params[1] = String.class;
                    // Looked up by reflection with (Context, String); a failure leaves the cache
                    // null, so the next call tries again.
                    Method method = android.net.Proxy.class.getDeclaredMethod("getProxy", params);
                    if(method != null) {
                        NetworkUtils2.proxy = ((Proxy)method.invoke(null, context, url));
                    }
                }
                catch(Exception e) {
                    host = null;
                }
            }

            if(NetworkUtils2.proxy != null) {
                try {
                    // Works only for an InetSocketAddress; any other address type or a null
                    // address throws here and leaves host null.
                    host = ((InetSocketAddress)NetworkUtils2.proxy.address()).getHostName();
                }
                catch(Exception e) {
                    host = null;
                }
            }
        }

        return host;
    }

    /**
     * Same path as getProxyHost over the shared cache, with -1 as the no-proxy value.
     */
    public static int getProxyPort(Context context, String url) {
        int port = -1;
        if(Build.VERSION.SDK_INT < 16) {
            port = android.net.Proxy.getPort(context);
        }
        else if(NetworkUtils2.proxy != null && NetworkUtils2.proxy == Proxy.NO_PROXY) {
            port = -1;
        }
        else {
            if(NetworkUtils2.proxy == null) {
                try {
                    Class[] params = new Class[2];
                    params[0] = Context.class;
                    params[1] = String.class;
                    Method method = android.net.Proxy.class.getDeclaredMethod("getProxy", params);
                    if(method != null) {
                        NetworkUtils2.proxy = ((Proxy)method.invoke(null, context, url));
                    }
                }
                catch(Exception e) {
                    port = -1;
                }
            }

            if(NetworkUtils2.proxy != null) {
                try {
                    port = ((InetSocketAddress)NetworkUtils2.proxy.address()).getPort();
                }
                catch(Exception e) {
                    port = -1;
                }
            }
        }

        return port;
    }
}
