package com.xiaomi.mms.mx.prefs;

import app.log.HashUtils;

/**
 * Keys of the Mi-talk stores.
 */
public class PrefsHelper {

    /** The key as it is stored: its MD5 in hex when hashed, else the key itself. */
    public static String encodeKey(String key, boolean hashed) {
        return hashed ? HashUtils.md5(key) : key;
    }
}
