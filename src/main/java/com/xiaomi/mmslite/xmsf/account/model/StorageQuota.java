/*
 * Holds quota totals, a warning string and an item list that starts empty and grows through
 * addItem in call order. getItems returns the list itself rather than a copy, so changes made
 * through it alter this quota.
 */
package com.xiaomi.mmslite.xmsf.account.model;

import java.util.ArrayList;

public class StorageQuota {
    final QuotaParser owner;
    private ArrayList<StorageItem> items;
    private long total;
    private long used;
    private String warn;

    public StorageQuota(QuotaParser quotaParser, long total, long used, String warn) {
        this.owner = quotaParser;
        this.total = total;
        this.used = used;
        this.warn = warn;
        this.items = new ArrayList();
    }

    public void addItem(StorageItem item) {
        this.items.add(item);
    }

    public long getTotal() {
        return this.total;
    }

    public long getUsed() {
        return this.used;
    }

    public String getWarn() {
        return this.warn;
    }

    public ArrayList<StorageItem> getItems() {
        return this.items;
    }
}
