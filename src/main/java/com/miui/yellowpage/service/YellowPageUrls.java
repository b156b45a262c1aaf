/*
 * Builds the yellow page service endpoints by appending fixed paths to base URLs taken once from
 * AvatarUrls at class load, and parses simple query strings into maps.
 */
package com.miui.yellowpage.service;

import android.text.TextUtils;

import java.util.HashMap;

import mifx.miui.device.DeviceInfo;
import mifx.miui.provider.yellowpage.request.AvatarUrls;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;

public class YellowPageUrls {
    /**
     * The host prefix depends on a DeviceInfo flag that is read once when the class loads.
     */
    public static final String hostUrl = (DeviceInfo.isMiuiSecure ? "http://t.st.service.example/yn/"
            : "http://st.service.example/yn/") + "build.hash";

    private static final String baseUrl = AvatarUrls.getServiceUrl();

    private static final String locationBaseUrl = AvatarUrls.getLocationServiceUrl();

    public static String hitDataUrl() {
        return baseUrl + "/upload/hitdata";
    }

    public static String hotCatUpdateUrl() {
        return baseUrl + "/hotcat/update";
    }

    public static String searchUrl() {
        return baseUrl + "/search";
    }

    public static String hotModulesUrl() {
        return baseUrl + "/hot/modules";
    }

    public static String geoLocationUrl() {
        return locationBaseUrl + "/location/geo";
    }

    public static String providerInfoUrl() {
        return baseUrl + "/provider/info";
    }

    public static HashMap<String, String> parseQueryString(String encoded) {
        // Null or empty input returns null rather than an empty map.
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }

        YellowPageLog.debug("Host", "The encoded parameter is " + encoded);

        String[] parameters = encoded.split("&");
        HashMap<String, String> map = new HashMap<String, String>();
        if (parameters != null && parameters.length > 0) {
            for (String parameter : parameters) {
                // Only pieces with exactly one = are kept and values are not URL-decoded:
                // "a=1&b&c=2=3" yields just a=1, and a repeated key keeps its last value.
                String[] pair = parameter.split("=");
                if (pair != null && pair.length == 2) {
                    map.put(pair[0], pair[1]);
                }
            }
        }

        return map;
    }
}
