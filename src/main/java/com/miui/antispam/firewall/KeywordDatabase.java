package com.miui.antispam.firewall;

import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;

/**
 * The keywords of the system firewall and of the app's own store; merge copies the entries the target
 * lacks.
 */
public class KeywordDatabase implements BlacklistSink {
    public static final Uri KEYWORD_URI = Uri.parse("content://firewall/keyword");
    public static final Uri MMSLITE_KEYWORD_URI = Uri.parse("content://mmslite_firewall/keyword");
    private static final String[] COLUMNS = {"data"};
    private final Context mContext;

    public KeywordDatabase(Context context) {
        mContext = context;
    }

    @Override
    public ContentProviderResult[] merge(Uri source, Uri target) {
        return BlacklistUtils.copyRows(mContext, source, target, COLUMNS);
    }
}
