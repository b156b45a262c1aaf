/*
 * Static lookup from a preference key to its index. getKeyIndex returns -1 for a key with no
 * entry, and callers treat that as not tracked.
 */
package com.xiaomi.mms.privatemms;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyIndexRegistry {
    private static ArrayList<FrequentlySet.HeaderItem> headerItems = new ArrayList<>();
    private static HashMap<String, Integer> keyIndexByName = new HashMap<>();
    private static HashMap<Integer, Integer> idIndexMap = new HashMap<>();
    private static ArrayList<Integer> pendingIds = new ArrayList<>();
    private static ArrayList<Integer> pendingIndexes = new ArrayList<>();

    public static int getKeyIndex(String key) {
        Integer keyIndex = (Integer) keyIndexByName.get(key);
        int result;
        // A missing key yields null from the map, so unboxing must wait until after this check.
        if (null == keyIndex) {
            result = -1;
        } else {
            result = keyIndex.intValue();
        }
        return result;
    }
}
