/*
 * Receives MxIdCache's notifications when an address gains an id or goes online or offline.
 */
package com.xiaomi.mms.data;

public interface MxIdCacheListener {
    void onMxIdOnline(String mid, String address);

    void onMxIdOffline(String mid, String address);

    void onMxIdAdded(String mid, String address);
}
