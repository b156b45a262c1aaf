/*
 * Per-address cache entry holding an id, a capability mask, an expiry time and a transient flag.
 * MxIdCache changes these fields directly from its synchronized methods.
 */
package com.xiaomi.mms.data;

public class MxIdCacheItem {
    /**
     * Starts at the creation time, so a new item counts as expired until updateExpiry runs.
     */
    protected long expireTime = System.currentTimeMillis();
    protected long capability = -2147483648L;
    protected boolean transientState = true;
    protected String mid;

    MxIdCacheItem(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return this.mid;
    }

    public long getCapability() {
        return this.capability;
    }

    public boolean hasFlag1() {
        return this.mid != null && (this.capability & 1L) > 0L;
    }

    public boolean hasFlag2() {
        return this.mid != null && (this.capability & 2L) > 0L;
    }

    public boolean hasFlag3() {
        return this.mid != null && (this.capability & 4294967296L) > 0L;
    }

    public boolean isExpired() {
        return this.expireTime <= System.currentTimeMillis();
    }

    protected void updateExpiry() {
        long currentTime = System.currentTimeMillis();
        // An item with an id stays fresh for 5 minutes and one without for 2 minutes: at 1000000
        // ms with an id, expireTime becomes 1300000.
        long ttl = this.mid != null?300000L:120000L;
        this.expireTime = currentTime + ttl;
    }

    @Override
    public String toString() {
        return "MxIdCacheItem{mid=\'" + this.mid + '\'' + ", expire=" + this.expireTime + ", capability=" + this.capability + '}';
    }
}
