package com.xiaomi.mms.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Requests to the Mi-talk (MX) server. Each call builds a new request that is not yet connected.
 */
public class MxRequestBuilder {
    static final String MX_SERVER = "http://api.chat.example/mx";

    /**
     * Looks up the Mi-talk id registered for a phone number.
     */
    public static HttpConnection buildMidRequest(String address) {
        return new GetRequest(Uri.parse(MX_SERVER + "/mid").buildUpon()
                .appendQueryParameter("phone", address).build().toString());
    }

    /**
     * Hands an MMS (its encoded PDU) to the MX server for the given Mi-talk ids.
     */
    public static HttpConnection buildMmsRequest(List<String> mids, byte[] pdu) {
        return new PostRequest(Uri.parse(MX_SERVER + "/mms").buildUpon()
                .appendQueryParameter("to", TextUtils.join(",", mids)).build().toString(),
                "application/vnd.wap.mms-message", pdu);
    }
}
