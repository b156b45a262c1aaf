package com.xiaomi.mms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.google.android.collect.Sets;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.Set;

public enum MmsDatabaseInfoManager {
    /**
     * The single enum constant makes this a singleton; all state lives in static fields.
     */
    INSTANCE;

    private static final boolean LOCAL_DEBUG = MmsApp.DEBUG;
    private static final Uri localUri;
    private static final Uri providerUri;

    /**
     * An empty set means not loaded yet; filterRawValuesIfNeeded uses size zero as its trigger.
     */
    private static Set<String> localColumns = Sets.newHashSet();
    private static Set<String> providerColumns = Sets.newHashSet();

    private MmsDatabaseInfoManager() {

    }

    static {
        localUri = Uri.parse("content://mms");
        providerUri = Uri.parse("content://com.xiaomi.mms.providers.MmsProvider");
        if (MmsApp.isMiuiROM()) {
            String[] cols = new String[]{"sim_id", "mx_extension", "mx_type", "ct_cls", "msg_box", "st", "read_status",
                    "d_tm", "mx_status", "timed", "retr_txt_cs", "sync_state", "m_id", "need_download", "deleted", "m_type",
                    "exp", "marker", "mx_id", "out_time", "rr", "locked", "retr_txt", "preview_data_ts", "m_size", "sub",
                    "bind_id", "retr_st", "advanced_seen", "snippet", "date", "sub_cs", "_id", "file_id", "preview_data",
                    "read", "ct_l", "tr_id", "thread_id", "m_cls", "date_ms_part", "ct_t", "d_rpt", "date_sent", "seen",
                    "v", "block_type", "pri", "source", "preview_type", "account", "rpt_a", "resp_txt", "resp_st"};
            for (String col : cols) {
                providerColumns.add(col);
            }
            // The local set copies the provider list, then drops mx_extension and mx_type, which
            // stay provider-only.
            localColumns.addAll(providerColumns);
            localColumns.remove("mx_extension");
            localColumns.remove("mx_type");
        }
    }

    public ContentValues filterRawValuesIfNeeded(Context context, ContentValues values, boolean isLocalColumn) {
        if (isLocalColumn) {
            // If getAddressSet returns nothing the set stays empty, so the lookup is repeated on
            // the next call.
            if (localColumns.size() == 0) {
                localColumns.addAll(MmsValueFilter.getAddressSet(context, localUri));
                // Logs the loaded names only once, right after loading, when debugging is on.
                if (LOCAL_DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    for (String name : localColumns) {
                        sb.append("  ").append(name);
                    }
                    LogHelper.debug("MmsDatabaseInfoManager", "mms local table column name " + sb.toString());
                }
            }
        } else {
            if (providerColumns.size() == 0) {
                providerColumns.addAll(MmsValueFilter.getAddressSet(context, providerUri));
            }
        }
        return MmsValueFilter.filterValues(context, values, isLocalColumn ? localColumns : providerColumns);
    }

}
