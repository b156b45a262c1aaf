/*
 * Serves requests that a web page makes through content URIs. The last two path segments name a
 * method and its URL-encoded query string, and handleRequest dispatches to the hot-category or
 * thumbnail handler, which return response bytes or null. Hot-category replies are wrapped by
 * buildCallbackResult as a call, callback({code, message, data}), with the message text taken from
 * codeMessages. getStaticFilePath separately maps static-resource URIs onto files under the web
 * view directory.
 */
package com.miui.yellowpage.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miui.yellowpage.service.YellowPageUrls;

import mifx.miui.provider.yellowpage.AvatarHelper;
import mifx.miui.provider.yellowpage.HotCategories;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceHandler {
    /**
     * Message text for each result code; only 0 and 1 have entries, and JSONObject.put drops the
     * message key when the lookup gives null.
     */
    private static Map<Integer, String> codeMessages = new HashMap<>();

    static {
        codeMessages.put(0, "OK");
        codeMessages.put(1, "Client parameter error");
    }

    /**
     * Returns null for an unparseable URI or for any method name other than the two handled.
     */
    public static byte[] handleRequest(Context context, Uri uri) {
        byte[] result = null;
        Pair<String, String> pair = parseUri(uri);
        if(pair != null) {
            String method = pair.first;
            String params = pair.second;
            if("getPageByCid".equals(method)) {
                result = getHotCategoryData(context, params);
            } else if("getThumbnail" .equals(method)) {
                result = getThumbnailData(context, params);
            }
        }
        return result;
    }

    /**
     * Null when params is empty; the bytes of "Parameter error" when there is no name key;
     * otherwise whatever AvatarHelper.getAvatarBytes returns for that name.
     */
    private static byte[] getThumbnailData(Context context, String params) {
        byte[] data = null;
        YellowPageLog.debug("WebService", "The encoded parameter is " + params);
        if(!TextUtils.isEmpty(params)) {
            Map<String, String> map = YellowPageUrls.parseQueryString(params);
            String decoded = map.get("name");
            if(!TextUtils.isEmpty(decoded)){
                data = AvatarHelper.getAvatarBytes(context, decoded, true);
            } else {
                data = "Parameter error".toString().getBytes();
            }
        }
        return data;
    }

    /**
     * The code is 1 if either callback or hotCatId is missing. Rows matching hotCatId, ordered by
     * hotSort, each hold a JSON object in their content column and become one element of the data
     * array. If a row fails to parse, the loop stops and the array keeps the elements already
     * added. With no hotCatId or a null cursor, data stays null and the reply has no data key.
     */
    private static byte[] getHotCategoryData (Context context, String params) {
        Map<String, String> map = YellowPageUrls.parseQueryString(params);
        String callback = map.get("callback");
        // 0 = OK, 1 = client parameter error
        int code;
        JSONArray data = null;
        if(TextUtils.isEmpty(callback)) {
            YellowPageLog.debug("WebService", "The callback method should not be null");
            code = 1;
        } else {
            code = 0;
        }
        String hotCatId = map.get("hotCatId");
        if(!TextUtils.isEmpty(hotCatId)) {
            Cursor cursor = context.getContentResolver().query(HotCategories.CONTENT_URI, new String[]{"content"}, "hotCatId=?",
                    new String[]{hotCatId}, "hotSort ASC");
            if(cursor != null) {
                try {
                    data = new JSONArray();
                    JSONObject inner = null;
                    while(cursor.moveToNext()) {
                        inner = new JSONObject(cursor.getString(0));
                        data.put(inner);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } else {
            code = 1;
        }
        return buildCallbackResult(callback, code, data).getBytes();
    }

    /**
     * Maps a URI containing the static-resource prefix onto a file under the web view directory by
     * appending whatever follows the prefix. For example, the suffix /js/a.js becomes
     * <filesDir>/webview//js/a.js. The result is kept only if isInsideDir accepts it, so a suffix
     * such as /../../x that resolves outside the directory gives null.
     */
    public static String getStaticFilePath(Context context, String uri) {
        String path = null;
        if(!TextUtils.isEmpty(uri)) {
            String authority = "content://com.miui.mmslite.yellowpage/web/static";
            int index = uri.indexOf(authority);
            if(index >= 0) {
                String baseDir = WebViewPaths.getWebViewDir(context);
                String candidate = new StringBuilder(baseDir).append("/").append(uri.substring(index + authority.length())).toString();
                if(isInsideDir(baseDir, candidate)) {
                    path = candidate;
                }
            }
        }
        return path;
    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. The target
     * must equal the directory or start with it plus a separator, so a sibling such as webview2
     * does not match webview. Any I/O error while resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Needs more than two path segments. For /web/getThumbnail/name%3Dabc the segments give the
     * method getThumbnail and, after URL decoding, the parameter name=abc. Fewer segments or a
     * null URI give null.
     */
    public static Pair<String, String> parseUri(Uri uri) {
        Pair<String, String> pair = null;
        if(uri != null) {
            List<String> path = uri.getPathSegments();
            if(path.size() > 2) {
                String name = path.get(path.size() - 2);
                String param = path.get(path.size() - 1);
                param = URLDecoder.decode(param);
                YellowPageLog.debug("WebService", "The method name and parameters are " + name + " " + param);
                pair = new Pair<String, String>(name, param);
            }
        }
        return pair;
    }

    /**
     * Produces callback(json). For callback cb, code 0 and an empty array, the result is
     * cb({"code":0,"message":"OK","data":[]}); a null callback is appended as the text null.
     */
    public static String buildCallbackResult (String callback, int code, Object data) {
        YellowPageLog.debug("WebService", "buildProviderCallbackResult");
        StringBuilder builder = new StringBuilder();
        builder.append(callback).append("(");
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", codeMessages.get(code));
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.append(result.toString()).append(")");
        return builder.toString();
    }
}
