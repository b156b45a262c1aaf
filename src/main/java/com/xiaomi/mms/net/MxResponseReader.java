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
            connection.connect();
            JSONObject reply = new JSONObject(new String(connection.readContent(), "UTF-8"));
            if (!"OK".equalsIgnoreCase(reply.optString("S"))) {
                throw new InvalidResponseException("mid query refused: " + reply.opt("R"));
            }
            JSONObject result = reply.getJSONObject("R");
            return result.isNull("mid") ? null : result.getString("mid");
        } catch (JSONException e) {
            throw new InvalidResponseException("malformed mid reply: " + e.getMessage());
        } finally {
            connection.close();
        }
    }
}
