/*
 * Turns server responses into Java values. Each public parse method calls connect on the given
 * HttpConnection and reads the bytes. It rejects an empty body, decodes the rest as UTF-8 JSON
 * into a map, and then takes one key. A finally block closes the connection however the method
 * ends. parseFestivalList builds one FestivalStartInfo per entry through parseFestival.
 */
package com.xiaomi.mms.net;

import com.android.mms.MmsApp;
import mifx.miui.net.exception.InvalidResponseException;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mifx.miui.net.CloudRequest;

public class ResponseParser {
    private static final boolean DEBUG = MmsApp.DEBUG;

    /**
     * Returns the "data" value only when it is a string. A missing key or a non-string value
     * yields null rather than an exception.
     */
    public static String parseStringData(HttpConnection connection) throws InvalidResponseException,
            IOException {
        try {
            connection.connect();
            byte[] response = connection.readContent();
            checkResponse(response);
            // A null map is reported as InvalidResponseException, which keeps it apart from the
            // IOException raised for an empty body.
            Map<String, Object> map = CloudRequest.jsonToMap(new String(response, "UTF-8"));
            if (map == null) {
                throw new InvalidResponseException("failed to convert result to map");
            }
            Object result = map.get("data");
            if (result != null) {
                if (result instanceof String) {
                    return (String) result;
                }
            }
            return null;
        } finally {
            connection.close();
        }
    }

    /**
     * True only when "result" is exactly the string "ok". Any other string, a missing key or a
     * non-string value gives false.
     */
    public static boolean parseResultOk(HttpConnection connection) throws InvalidResponseException,
            IOException {
        try {
            connection.connect();
            byte[] response = connection.readContent();
            checkResponse(response);
            Map<String, Object> map = CloudRequest.jsonToMap(new String(response, "UTF-8"));
            if (map == null) {
                throw new InvalidResponseException("failed to convert result to map");
            }
            Object result = map.get("result");
            if (result != null && result instanceof String) {
                return "ok".equals(result);
            }
            return false;
        } finally {
            connection.close();
        }
    }

    /**
     * Null and zero-length bodies both fail here as an IOException, before any JSON decoding.
     */
    private static void checkResponse(byte[] response) throws IOException {
        if (response == null || response.length == 0) {
            throw new IOException("failed to get response from server");
        }
    }

    /**
     * Copies each known key only when its value has the expected type. A missing or differently
     * typed value leaves that field as the new object had it.
     */
    public static FestivalStartInfo parseFestival(HashMap<String, Object> info) {
        FestivalStartInfo festivalInfo = new FestivalStartInfo();
        
        Object Oname = info.get("festival");
        if (Oname != null && (Oname instanceof String)) {
            festivalInfo.setName((String) Oname);
        }

        // Times arrive in seconds and are stored in milliseconds
        Object Ostime = info.get("starttime");
        // Only an Integer is accepted, so a Long or Double under this key is skipped.
        if (Ostime != null && (Ostime instanceof Integer)) {
            festivalInfo.setStartTime(((Integer) Ostime).longValue() * 1000);
        }

        Object Oetime = info.get("endtime");
        if (Oetime != null && (Oetime instanceof Integer)) {
            festivalInfo.setEndTime(((Integer) Oetime).longValue() * 1000);
        }

        Object Oatype = info.get("activitytype");
        if (Oatype != null && (Oatype instanceof Integer)) {
            festivalInfo.setActivityType((Integer) Oatype);
        }

        Object Ohtype = info.get("highlighttype");
        if (Ohtype != null && (Ohtype instanceof Integer)) {
            festivalInfo.setHighlightType((Integer) Ohtype);
        }

        Object Ourl  = info.get("imageurl");
        if (Ourl != null && (Ourl instanceof String)) {
            festivalInfo.setImageUrl((String) Ourl);
        }
        return festivalInfo;
    }

    /**
     * Returns null, not an empty list, when "data" is missing or is not an ArrayList. Entries that
     * are not HashMaps are skipped without error, so the list can be shorter than the array.
     */
    public static List<FestivalStartInfo> parseFestivalList(HttpConnection connection)
            throws InvalidResponseException, IOException {
        List<FestivalStartInfo> festivals = new ArrayList<FestivalStartInfo>();
        try {
            connection.connect();
            byte[] response = connection.readContent();
            checkResponse(response);
            Map<String, Object> map = CloudRequest.jsonToMap(new String(response, "UTF-8"));
            if (map == null) {
                throw new InvalidResponseException("failed to convert result to map");
            }
            Object result = map.get("data");
            if (result == null || !(result instanceof ArrayList)) {
                // The finally block still closes the connection on this early return.
                return null;
            }
            for (Object entry : (ArrayList) result) {
                if (entry != null && entry instanceof HashMap) {
                    festivals.add(parseFestival((HashMap<String, Object>) entry));
                }
            }
        } finally {
            connection.close();
        }
        return festivals;
    }

    /**
     * Returns the Integer under "data" widened to long. A missing or non-Integer value throws
     * InvalidResponseException instead of giving a default.
     */
    public static long parseIntData(HttpConnection connection)
            throws InvalidResponseException, IOException {
        try {
            connection.connect();
            byte[] response = connection.readContent();
            checkResponse(response);
            Map<String, Object> map = CloudRequest.jsonToMap(new String(response, "UTF-8"));
            if (map == null) {
                throw new InvalidResponseException("failed to convert result to map");
            }
            Object result = map.get("data");
            if (result == null || !(result instanceof Integer)) {
                throw new InvalidResponseException("failed to parse response");
            }
            return (Integer) result;
        } finally {
            connection.close();
        }
    }
}
