package com.miui.antispam.firewall;

import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;

/**
 * The whitelist of the system firewall and of the app's own store; merge copies the entries the target
 * lacks.
 */
public class WhitelistContract implements BlacklistSink {
    public static final Uri WHITELIST_URI = Uri.parse("content://firewall/whitelist");
    public static final Uri MMSLITE_WHITELIST_URI = Uri.parse("content://mmslite_firewall/whitelist");
    private static final String[] COLUMNS = {"number", "display_number", "notes", "state", "isdisplay"};
    private final Context mContext;

    public WhitelistContract(Context context) {
        mContext = context;
    }

    @Override
    public ContentProviderResult[] merge(Uri source, Uri target) {
        return BlacklistUtils.copyRows(mContext, source, target, COLUMNS);
    }
}
