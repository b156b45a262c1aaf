package com.xiaomi.mms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.google.android.collect.Sets;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.Set;

public enum SmsDatabaseInfoManager {
    INSTANCE;

    private static final boolean LOCAL_DEBUG = MmsApp.DEBUG;
    private static final Uri localUri;
    private static final Uri providerUri;
    private static Set<String> localColumns = Sets.newHashSet();
    private static Set<String> providerColumns = Sets.newHashSet();

    private SmsDatabaseInfoManager() {

    }

    static {
        localUri = Uri.parse("content://sms");
        providerUri = Uri.parse("content://com.xiaomi.mms.providers.SmsProvider");
        if (MmsApp.isMiuiROM()) {
            String[] cols = new String[]{"body", "person", "bind_id", "subject", "sim_id", "advanced_seen", "date", "type",
                    "_id", "read", "thread_id", "reply_path_present", "mx_status", "protocol", "timed", "status",
                    "error_code", "sync_state", "date_sent", "seen", "deleted", "block_type", "source", "address",
                    "service_center", "marker", "mx_id", "out_time", "account", "locked", "mx_type", "mx_extension",
                    "mx_ex_field1", "mx_ex_field2", "mx_ex_field3"};
            // Unlike the MMS lists, both sets receive every column, so local and provider
            // filtering match on MIUI.
            for (String col : cols) {
                providerColumns.add(col);
                localColumns.add(col);
            }
        }
    }

    public ContentValues filterRawValuesIfNeeded(Context context, ContentValues values, boolean isLocalColumn) {
        if (isLocalColumn) {
            // Size zero means not yet loaded; an empty lookup result leaves the set empty and the
            // load runs again on the next call.
            if (localColumns.size() == 0) {
                localColumns.addAll(MmsValueFilter.getAddressSet(context, localUri));
                if (LOCAL_DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    for (String name : localColumns) {
                        sb.append("  ").append(name);
                    }
                    LogHelper.debug("SmsDatabaseInfoManager", "sms local table column name " + sb.toString());
                }
            }
        } else {
            if (providerColumns.size() == 0) {
                providerColumns.addAll(MmsValueFilter.getAddressSet(context, providerUri));
            }
        }
        // isLocalColumn picks the set, and so the table's columns, that the values are matched
        // against.
        return MmsValueFilter.filterValues(context, values, isLocalColumn ? localColumns : providerColumns);
    }
}
