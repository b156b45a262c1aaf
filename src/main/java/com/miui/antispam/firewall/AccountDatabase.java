package com.miui.antispam.firewall;

import android.content.Context;
import android.net.Uri;

/**
 * The accounts of the system firewall and of the app's own store; merge copies the entries the target
 * lacks, as for the keywords.
 */
public class AccountDatabase extends KeywordDatabase {
    public static final Uri ACCOUNT_URI = Uri.parse("content://firewall/account");
    public static final Uri MMSLITE_ACCOUNT_URI = Uri.parse("content://mmslite_firewall/account");

    public AccountDatabase(Context context) {
        super(context);
    }
}
