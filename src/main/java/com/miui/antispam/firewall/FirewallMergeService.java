/*
 * Started service that moves each start intent onto its own background HandlerThread, so merges
 * run off the main thread. Each message carries the intent and its startId, the two inputs of
 * handleIntent. handleIntent picks a merge by action, copying firewall data from a source URI into
 * the app's own URI. The merge-all action checks whether the external antispam provider is
 * exported and picks one of two merge sets. Static helpers start a merge-all and read or set a
 * preference flag that records an antispam import.
 */
package com.miui.antispam.firewall;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.app.cache.DisplayConfig;

public class FirewallMergeService extends Service {
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public void onCreate() {
        super.onCreate();
        this.mHandlerThread = new HandlerThread("[FirewallMerageThread]");
        // The thread is started before getLooper is called, so the handler gets a live looper.
        this.mHandlerThread.start();
        this.mHandler = new MergeHandler(this, this.mHandlerThread.getLooper());
    }

    public void onDestroy() {
        // Quitting the looper ends the worker thread; messages still queued are not handled.
        this.mHandlerThread.quit();
        super.onDestroy();
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent posts no message, so stopSelf is not called for that startId.
        if (intent != null) {
            Message msg = Message.obtain();
            msg.obj = intent;
            msg.arg1 = startId;
            this.mHandler.sendMessage(msg);
        }
        return 2;
    }

    final void handleIntent(Intent intent, int startId) {
        String action = intent.getAction();
        // An empty action is only logged; stopSelf is not called for this startId.
        if (TextUtils.isEmpty(action)) {
            Log.d("FirewallMergeService", "this action is not legal and it is null,please use right action");
        } else {
            // Actions are matched ignoring case; an action matching none of the branches still
            // reaches stopSelf below.
            if (action.equalsIgnoreCase("com.miui.antispam.firewall.merge_all_from_local")) {
                mergeAll();
            } else if (action.equalsIgnoreCase("com.miui.antispam.firewall.merge_blacklist_from_local")) {
                FirewallDbFactory.blacklistDb().merge(BlacklistSyncer.BLACKLIST_URI, BlacklistSyncer.MMSLITE_BLACKLIST_URI);
            } else if (action.equalsIgnoreCase("com.miui.antispam.firewall.merge_whitelist_from_local")) {
                FirewallDbFactory.whitelistDb().merge(WhitelistContract.WHITELIST_URI, WhitelistContract.MMSLITE_WHITELIST_URI);
            } else if (action.equalsIgnoreCase("com.miui.antispam.firewall.merge_keywords_from_local")) {
                FirewallDbFactory.keywordDb().merge(KeywordDatabase.KEYWORD_URI, KeywordDatabase.MMSLITE_KEYWORD_URI);
            } else if (action.equalsIgnoreCase("com.miui.antispam.firewall.merge_account_from_local")) {
                FirewallDbFactory.accountDb().merge(AccountDatabase.ACCOUNT_URI, AccountDatabase.MMSLITE_ACCOUNT_URI);
            }
            // stopSelf(startId) stops the service only if no later start came in, so intents still
            // queued keep it running.
            stopSelf(startId);
        }
    }

    /**
     * Returns true only when the package exists and its provider is marked exported; a missing
     * package is logged and gives false.
     */
    private boolean isAntispamProviderExported(Context context) {
        boolean z = false;
        try {
            ProviderInfo info = context.getPackageManager().getProviderInfo(new ComponentName("com.miui.antispam", "com.miui.antispam.db.AntiSpamProvider"), 128);
            if (info != null && info.exported) {
                z = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FirewallMergeService", "this is old miui and do not have antispam db");
        }
        return z;
    }

    private void mergeAll() {
        // With the exported provider only blacklist and keyword data are merged, from the legacy
        // and sync databases; whitelist and account data are merged only in the branch below.
        if (isAntispamProviderExported(getBaseContext())) {
            FirewallDbFactory.legacyDb().merge(BlacklistUris.CONTENT_URI, BlacklistSyncer.MMSLITE_BLACKLIST_URI);
            FirewallDbFactory.syncDb().merge(KeywordUris.CONTENT_URI, KeywordDatabase.MMSLITE_KEYWORD_URI);
            return;
        }
        FirewallDbFactory.blacklistDb().merge(BlacklistSyncer.BLACKLIST_URI, BlacklistSyncer.MMSLITE_BLACKLIST_URI);
        FirewallDbFactory.whitelistDb().merge(WhitelistContract.WHITELIST_URI, WhitelistContract.MMSLITE_WHITELIST_URI);
        FirewallDbFactory.keywordDb().merge(KeywordDatabase.KEYWORD_URI, KeywordDatabase.MMSLITE_KEYWORD_URI);
        FirewallDbFactory.accountDb().merge(AccountDatabase.ACCOUNT_URI, AccountDatabase.MMSLITE_ACCOUNT_URI);
    }

    public static void startMergeAll(Context context) {
        Intent intent = new Intent(context, FirewallMergeService.class);
        intent.setAction("com.miui.antispam.firewall.merge_all_from_local");
        context.startService(intent);
    }

    public static boolean isAntispamImported() {
        // Reads false when the preference was never written.
        return ChannelPrefs.getBooleanDefaultFalse(DisplayConfig.getApplication(), "pref_import_antispam");
    }

    public static void markAntispamImported() {
        ChannelPrefs.putBoolean(DisplayConfig.getApplication(), "pref_import_antispam", true);
    }
}
