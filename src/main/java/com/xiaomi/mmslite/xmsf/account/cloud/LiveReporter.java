/*
 * Sends one statistics event and reports whether the server accepted it. report turns the values
 * into JSON and then Base64, then merges them with getDeviceData's fields and the type into a
 * key-sorted TreeMap. It signs the map with getChecksumValue, posts it through
 * CloudRequest.postJson, and returns true only when the response status is "ok".
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import mifx.miui.net.CloudCoder;
import mifx.miui.net.CloudRequest;
import mifx.miui.net.MapContent;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;

import org.json.JSONObject;

public class LiveReporter {
    private static final String LIVE_REPO_URL = "http://tracking.example/tracks";
    private static final String LIVE_SECURITY = "YOUR_LIVE_REPORT_SECRET";

    /**
     * A null type or values map throws IllegalArgumentException, while an empty map returns false
     * without sending. Network, access and authentication errors are logged and leave response
     * null, so the result is false.
     */
    public static boolean report(Context context, String type, Map<String, String> values) {
        if (type == null) {
            throw new IllegalArgumentException("type is not nullable");
        } else if (values == null) {
            throw new IllegalArgumentException("values is not nullable");
        } else if (values.isEmpty()) {
            Log.w("MiuiLiveReport", "value is empty, live report aborted");
            return false;
        } else {
            String packedValue = Base64.encodeToString(getBytes(new JSONObject(values).toString()), 2);
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.putAll(getDeviceData(context));
            treeMap.put("t", type);
            treeMap.put("value", packedValue);
            // The checksum is taken before "s" is added, so it covers only the other keys.
            // TreeMap's string order puts upper-case keys first, giving
            // "DEVICE_ID=..&MODEL=..&OS=..&t=..&value=..".
            treeMap.put("s", getChecksumValue(treeMap));
            MapContent response = null;
            try {
                response = CloudRequest.postJson(LIVE_REPO_URL, treeMap, null, true);
            } catch (IOException e) {
                Log.e("MiuiLiveReport", "IO Exception when sending stats data, type: " + type);
            } catch (AccessDeniedException e2) {
                Log.e("MiuiLiveReport", "access denied when sending stats data, type: " + type);
            } catch (AuthenticationFailureException e3) {
                Log.e("MiuiLiveReport", "auth failed when sending stats data, type: " + type);
            }
            Log.v("MiuiLiveReport", "get response from server: " + response);
            return response != null && "ok".equals(response.getFromBody("status"));
        }
    }

    /**
     * The device id is sent only as the hash from CloudCoder.hashDeviceInfo, or as an empty string
     * when the phone reports none.
     */
    protected static Map<String, String> getDeviceData(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        Map<String, String> deviceData = new HashMap<>();
        String id = tm.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = "";
        } else {
            id = CloudCoder.hashDeviceInfo(id);
        }
        deviceData.put("DEVICE_ID", id);
        deviceData.put("OS", Build.VERSION.INCREMENTAL);
        deviceData.put("MODEL", Build.MODEL);
        return deviceData;
    }

    /**
     * Joins entries as key=value with '&' in map order, then appends '&' and LIVE_SECURITY. It
     * Base64-encodes that text and returns the upper-cased MD5 digest of the encoded bytes, so any
     * change in key order or encoding changes the signature.
     */
    protected static String getChecksumValue(TreeMap<String, String> data) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(e.getKey()).append('=').append(e.getValue());
        }
        builder.append("&").append(LIVE_SECURITY);
        return CloudCoder.getDataMd5Digest(getBytes(Base64.encodeToString(getBytes(builder.toString()), 2))).toUpperCase();
    }

    /**
     * UTF-8 is tried first; the platform default charset is used only if UTF-8 is reported
     * unsupported.
     */
    protected static byte[] getBytes(String data) {
        byte[] bytes;
        try {
            bytes = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }
        return bytes;
    }
}
