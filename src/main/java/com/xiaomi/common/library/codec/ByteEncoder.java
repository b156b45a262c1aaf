package com.xiaomi.common.library.codec;

import android.util.Base64;

public class ByteEncoder {
    /**
     * URL-safe Base64 on one line, so the result can stand in a query string as it is.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
