/*
 * Restarts a sync on request: reads the account and authority from the broadcast extras and asks
 * ContentResolver to sync that pair.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ResumeSyncBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String authority = intent.getStringExtra("authority");
        Account account = (Account) intent.getParcelableExtra("account");
        Log.v("ResumeSyncBroadcastReceiver", "Received resume sync broadcast for " + authority);
        // An empty Bundle asks for a plain sync with no extra flags such as manual or expedited.
        ContentResolver.requestSync(account, authority, new Bundle());
    }
}
