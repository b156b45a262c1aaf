/*
 * Maps an id back to its address in a HashMap guarded by the class lock. MxIdCache fills it while
 * loading the cache file.
 */
package com.xiaomi.mms.data;

import java.util.HashMap;
import java.util.Map;

public class ReverseIdMap {
    private static final Map<String,String> map = new HashMap<String,String>();

    public static synchronized String get(String mid) {
        return map.get(mid);
    }

    public static synchronized void put(String mid, String address) {
        map.put(mid, address);
    }
}
