package com.xiaomi.mms.net;

import java.io.IOException;

import mifx.miui.net.exception.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the MX server's replies, {"S":"OK","R":{...}} on success. The connection is closed on
 * every path.
 */
public class MxResponseReader {
    /**
     * The Mi-talk id of the number asked for, or null when it has none.
     */
    public static String readMid(HttpConnection connection) throws IOException, InvalidResponseException {
        try {
            JSONObject result = read(connection).getJSONObject("R");
            return result.isNull("mid") ? null : result.getString("mid");
        } catch (JSONException e) {
            throw new InvalidResponseException("malformed mid reply: " + e.getMessage());
        }
    }

    /**
     * Returns once the server has taken the request.
     */
    public static void readAccepted(HttpConnection connection) throws IOException, InvalidResponseException {
        try {
            read(connection);
        } catch (JSONException e) {
            throw new InvalidResponseException("malformed reply: " + e.getMessage());
        }
    }

    private static JSONObject read(HttpConnection connection) throws IOException, InvalidResponseException, JSONException {
        try {
            connection.connect();
            JSONObject reply = new JSONObject(new String(connection.readContent(), "UTF-8"));
            if (!"OK".equalsIgnoreCase(reply.optString("S"))) {
                throw new InvalidResponseException("request refused: " + reply.opt("R"));
            }
            return reply;
        } finally {
            connection.close();
        }
    }
}
