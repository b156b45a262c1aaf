package mifx.miui.net;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.IoUtils;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;

/**
 * Plain HTTP requests to the cloud servers. Parameters go in the query (GET) or as a form
 * (POST), cookies in one Cookie header; a reply's headers are read together with the cookies it
 * sets. Status 401 raises AuthenticationFailureException, 403 AccessDeniedException, any other
 * error status IOException.
 */
public class CloudRequest {
    private static final int TIMEOUT = 30000;

    public static HttpResponse get(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return read(connect(withQuery(url, params), null, cookies, followRedirects));
    }

    public static HttpResponse post(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return read(connect(url, params, cookies, followRedirects));
    }

    public static InputStreamHolder get(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        HttpURLConnection conn = connect(withQuery(url, params), null, cookies, true);
        return new InputStreamHolder(conn, conn.getInputStream(), headersOf(conn));
    }

    /**
     * The reply's JSON object as maps and lists; null when the body is not one.
     */
    public static MapContent getJson(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return toMapContent(get(url, params, cookies, followRedirects).getBody());
    }

    public static MapContent postJson(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return toMapContent(post(url, params, cookies, followRedirects).getBody());
    }

    static MapContent toMapContent(String body) {
        Map<String, Object> map = jsonToMap(body);
        return map == null ? null : new MapContent(map);
    }

    /**
     * A JSON object as maps and lists; null when the text is not one.
     */
    public static Map<String, Object> jsonToMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(params);
    }

    private static String encode(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().getEncodedQuery();
    }

    /**
     * Opens the connection, posting the form when there is one, and checks the status.
     */
    private static HttpURLConnection connect(String url, Map<String, String> form, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccessDeniedException, AuthenticationFailureException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(followRedirects);
        conn.setRequestProperty("User-Agent", CloudClient.getUserAgent());
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(entry.getKey()).append('=').append(entry.getValue());
            }
            conn.setRequestProperty("Cookie", cookie.toString());
        }
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            try {
                String body = encode(form);
                out.write((body == null ? "" : body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            conn.disconnect();
            throw new AuthenticationFailureException("authentication failed at " + url);
        } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
            conn.disconnect();
            throw new AccessDeniedException("access denied at " + url);
        } else if (status >= 400) {
            conn.disconnect();
            throw new IOException("status " + status + " at " + url);
        }
        return conn;
    }

    private static HttpResponse read(HttpURLConnection conn) throws IOException {
        InputStream in = null;
        try {
            in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new HttpResponse(body.toString("UTF-8"), headersOf(conn));
        } finally {
            IoUtils.closeQuietly(in);
            conn.disconnect();
        }
    }

    private static Map<String, String> headersOf(HttpURLConnection conn) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue;
            }
            if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                for (String cookie : field.getValue()) {
                    int eq = cookie.indexOf('=');
                    int end = cookie.indexOf(';');
                    if (eq > 0) {
                        headers.put(cookie.substring(0, eq).trim(),
                                cookie.substring(eq + 1, end < 0 ? cookie.length() : end).trim());
                    }
                }
            } else {
                headers.put(field.getKey(), field.getValue().get(0));
            }
        }
        return headers;
    }
}
