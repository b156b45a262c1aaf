/*
 * Records recently seen addresses as keys of a FixedSizeMap whose values all point at one shared
 * placeholder, so only key membership matters. Both methods lock the class.
 */
package com.xiaomi.mms.data;

import com.xiaomi.mms.utils.FixedSizeMap;

public class RecentAddressSet {
    private static final FixedSizeMap<String, Object> recent = new FixedSizeMap<String, Object>(20, 20);
    private static final Object placeholder = new Object();

    private RecentAddressSet() {
    }

    public static synchronized boolean contains(String address) {
        return recent.containsKey(address);
    }

    public static synchronized void add(String address) {
        recent.put(address, placeholder);
    }
}
