package com.xiaomi.mms.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxSize entries; past that, the least recently used entry goes.
 */
public class FixedSizeMap<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    public FixedSizeMap(int initialCapacity, int maxSize) {
        super(initialCapacity, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
