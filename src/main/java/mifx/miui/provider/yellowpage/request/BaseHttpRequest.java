/*
 * Base for yellow-page HTTP requests. Callers set the method, flags and parameters, and a
 * subclass's getStatus opens the connection through openConnection2. For GET, buildUrl appends the
 * signed query to the URL. For POST the URL stays bare and getPostBody returns the same signed
 * query as the body. buildQuery can AES-encrypt each value before signParams adds device fields
 * and signs the map. When useCookie is set, a cookie built from the account's auth token is kept
 * in static fields shared by every instance.
 */
package mifx.miui.provider.yellowpage.request;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mifx.miui.provider.yellowpage.utils.AccountHelper;
import mifx.miui.provider.yellowpage.utils.DeviceInfo;
import com.xiaomi.channel.tools.NetworkUtils2;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;
import mifx.miui.util.CommonUtils;
import mifx.miui.util.CryptoUtils;

public abstract class BaseHttpRequest {
    /**
     * These three are static, so every request shares them; loadCookie keeps the cookie matched to
     * the account name and token it was built from.
     */
    private static String cachedCookie;
    private static ExtendedAuthToken cachedAuthToken;
    private static String cachedUserName;
    protected boolean cacheEnabled;
    protected boolean encodeParams;
    protected Context mContext;
    protected String method;
    /**
     * Created lazily by addParam and stays null until a parameter is added.
     */
    private HashMap<String, String> params;
    protected boolean useCookie;
    protected String url;

    /**
     * Defaults are GET, caching on and no cookie; encodeParams starts false.
     */
    public BaseHttpRequest(Context context, String url) {
        this.mContext = context;
        this.method = "GET";
        this.url = url;
        this.cacheEnabled = true;
        this.useCookie = false;
    }

    public BaseHttpRequest setEncodeParams(boolean encodeParams) {
        this.encodeParams = encodeParams;
        return this;
    }

    public BaseHttpRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    // Builds the account cookie, reusing the cached one while account and token are unchanged.
    private String loadCookie() {
        if (AccountHelper.hasAccount(mContext)) {
            ExtendedAuthToken token = AccountHelper.getAuthToken(mContext, "spbook");
            // A missing token becomes an empty one, so the equals check below always has a
            // receiver.
            if (token == null) {
                token = ExtendedAuthToken.build("", "");
            }
            Account account = AccountHelper.getAccount(mContext);
            // A change of account name or token drops the cached cookie so it is rebuilt below. An
            // empty token sets cachedAuthToken to null, so no cookie is built at all.
            if (!TextUtils.equals(account.name, cachedUserName) || !token.equals(cachedAuthToken)) {
                cachedUserName = account.name;
                if (!TextUtils.isEmpty(token.authToken)) {
                    cachedAuthToken = token;
                } else {
                    cachedAuthToken = null;
                }
                cachedCookie = null;
            }
        } else {
            // With no account, all cached state is cleared and null is returned.
            cachedAuthToken = null;
            cachedUserName = null;
            cachedCookie = null;
        }
        // For example, account name 123 with token abc gives "serviceToken=abc; userId=123".
        if (cachedCookie == null && cachedUserName != null && cachedAuthToken != null
                && !TextUtils.isEmpty(cachedAuthToken.authToken)) {
            cachedCookie = "serviceToken=" + cachedAuthToken.authToken + "; userId=" + cachedUserName;
        }
        return cachedCookie;
    }

    private String getCookie() {
        return useCookie ? loadCookie() : null;
    }

    protected HttpURLConnection openConnection2() {
        String connectionUrl = buildUrl();
        YellowPageLog.debug("Request", "The connection url is " + connectionUrl);
        HttpURLConnection connection;
        if (TextUtils.isEmpty(connectionUrl)) {
            connection = null;
        } else {
            connection = null;
            try {
                connection = (HttpURLConnection) new URL(connectionUrl).openConnection();
                // The read timeout is 10 s on a fast connection and 30 s otherwise; the connect
                // timeout is 10 s in both cases.
                if (NetworkUtils2.isFastConnection(mContext)) {
                    connection.setReadTimeout(10000);
                } else {
                    connection.setReadTimeout(30000);
                }
                connection.setConnectTimeout(10000);
                connection.setRequestMethod(method);
                // POST turns on output so the body from getPostBody can be written, and turns off
                // caches.
                if (TextUtils.equals(method, "POST")) {
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                }
                // The header value is null unless useCookie is set.
                connection.setRequestProperty("Cookie", getCookie());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    protected String buildUrl() {
        String result;
        if (TextUtils.equals(method, "POST")) {
            result = url;
        } else {
            String query = buildQuery();
            result = TextUtils.isEmpty(query) ? url : String.format("%s?%s", url, query);
        }
        return result;
    }

    protected String buildQuery() {
        HashMap<String, String> map = new HashMap<>();
        // Encryption fills a new map, so params keep their plain values. Without encryption,
        // params itself is passed on, and signParams writes its device fields into it. With no
        // params, a fresh empty map is still signed.
        if (encodeParams) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    map.put(entry.getKey(), encryptValue(entry.getValue()));
                }
            }
        } else if (params != null) {
            map = params;
        }
        return signParams(mContext, map);
    }

    /**
     * Runs the request; 0 is success.
     */
    public abstract int getStatus();

    /**
     * A POST sends the signed parameters as its body.
     */
    protected String getPostBody() {
        return buildQuery();
    }

    protected boolean isServerError(int code) {
        // Any 5xx counts, e.g. 503 / 100 = 5.
        return code / 100 == 5;
    }

    protected boolean isErrorCode(int code) {
        // Treats 400, 401, 403, 406 and every 5xx as errors; other 4xx codes such as 404 are not.
        return code == 400 || code == 401 || code == 403 || code == 406 || code / 100 == 5;
    }

    public BaseHttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public void addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The first value for a key is kept, and later adds with the same key are ignored.
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    public static String signParams(Context context, HashMap<String, String> map) {
        // Adds the device id, locale and URL-encoded UUID, overwriting any caller values under
        // those keys, then signs the whole map.
        map.put("hid", DeviceInfo.getIMEI(context));
        map.put("lg", DeviceInfo.getLocale(context));
        map.put("uuid", URLEncoder.encode(DeviceInfo.getUuid(context)));
        return CommonUtils.buildSignedQuery(map, "yellowpage", "YOUR_SIGN_SECRET");
    }

    public static String encryptValue(String value) {
        // Encrypts first, then URL-encodes the ciphertext so it can go into a query string.
        return URLEncoder.encode(CryptoUtils.aesEncrypt(value, "YOUR_AES_KEY_16B"));
    }

    public static String decryptValue(String value) {
        // Does no URL-decoding, so the value passed in must already be the raw ciphertext.
        return CryptoUtils.aesDecrypt(value, "YOUR_AES_KEY_16B");
    }
}
