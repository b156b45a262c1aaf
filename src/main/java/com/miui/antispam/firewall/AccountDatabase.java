package com.miui.antispam.firewall;

import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;

/**
 * The accounts of the system firewall and of the app's own store; merge copies the entries the target
 * lacks.
 */
public class AccountDatabase implements BlacklistSink {
    public static final Uri ACCOUNT_URI = Uri.parse("content://firewall/account");
    public static final Uri MMSLITE_ACCOUNT_URI = Uri.parse("content://mmslite_firewall/account");
    private static final String[] COLUMNS = {"data"};
    private final Context mContext;

    public AccountDatabase(Context context) {
        mContext = context;
    }

    @Override
    public ContentProviderResult[] merge(Uri source, Uri target) {
        return BlacklistUtils.copyRows(mContext, source, target, COLUMNS);
    }
}
