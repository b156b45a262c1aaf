/*
 * Holds one quota item's name, localized name and used size, all set by the constructor and
 * read-only afterwards. owner keeps the QuotaParser that created the item but is not read here.
 */
package com.xiaomi.mmslite.xmsf.account.model;

public class StorageItem {
    final QuotaParser owner;
    private String mName;
    private String localizedName;
    private long used;

    public StorageItem(QuotaParser quotaParser, String mName, String localizedName, long used) {
        this.owner = quotaParser;
        this.mName = mName;
        this.localizedName = localizedName;
        this.used = used;
    }

    public String getName() {
        return this.mName;
    }

    public String getLocalizedName() {
        return this.localizedName;
    }

    public long getUsed() {
        return this.used;
    }
}
