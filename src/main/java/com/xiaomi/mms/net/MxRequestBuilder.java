package com.xiaomi.mms.net;

import android.net.Uri;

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
}
