package com.miui.antispam.firewall;

import android.content.Context;

/**
 * The keywords of the legacy anti-spam provider, merged as the system firewall's are.
 */
public class SyncDatabase extends KeywordDatabase {
    public SyncDatabase(Context context) {
        super(context);
    }
}
