/*
 * Runs one cloud sync pass for messaging data. It first checks the provider's syncable flag, the
 * phone info and the Wi-Fi-only system setting. Then, based on the push extras, it syncs sticky
 * threads, private addresses and SMS/MMS content, in that order. A full request (no push data and
 * no push name) runs every stage whose local name matches or is empty. A push aimed at threads or
 * private addresses runs only that stage and returns. After an SMS push whose sync succeeds, the
 * push data is stored as a watermark, which getWatermark reads back.
 */
package com.miui.cloudservice.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.cloudservice.util.CloudPreferences;
import mifx.miui.analytics.AnalyticsTracker;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.net.MiCloudSyncAdapterBase;
import mifx.miui.net.exception.MiCloudRichMediaServerException;

public class MmsSmsSyncAdapter extends MiCloudSyncAdapterBase {
    private static final String TAG = MmsSmsSyncAdapter.class.getSimpleName();

    public MmsSmsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "micloud");
        this.mContext = context;
    }

    @Override
    public void onPerformMiCloudSync(Bundle extras) throws MiCloudRichMediaServerException {
        boolean result = true;
        // Read once here and handed to MmsSmsSyncManager; it defaults to true when the preference
        // was never set.
        boolean onlySyncMmsOnWifi = isSyncOnlyOnWifi();
        MmsLog.verbose((new StringBuilder()).append("onlySyncMmsOnWifi=").append(onlySyncMmsOnWifi).toString());
        // A negative value means the syncable state is still unknown. It is set to 0 with
        // auto-sync off, but this pass still continues. Later passes then see 0 and exit at the
        // branch below.
        int isSyncable = ContentResolver.getIsSyncable(mAccount, "com.xiaomi.mms.providers.SmsProvider");
        if(isSyncable < 0)
        {
            ContentResolver.setIsSyncable(mAccount, "com.xiaomi.mms.providers.SmsProvider", 0);
            ContentResolver.setSyncAutomatically(mAccount, "com.xiaomi.mms.providers.SmsProvider", false);
            LogHelper.verbose(TAG, "Disables finance syncable automatically.");
        } else
        if(isSyncable == 0)
        {
            AnalyticsTracker.trackEvent("100", "9001");
            MmsLog.warn((new StringBuilder()).append("Syncable is ").append(isSyncable).append(", exit.").toString());
            return;
        }
        // prepareSync is defined by the base class; when it returns false, no stage runs.
        if(!prepareSync())
            return;
        // With both phone-info slots empty, the pass is counted as an I/O exception in the sync
        // result, so the sync reports a failure.
        if(mPhoneInfos[0] == null && mPhoneInfos[1] == null)
        {
            MmsLog.verbose("Neither of the phone info is available. Bail");
            mSyncResult.stats.numIoExceptions++;
            return;
        } else
        if(Settings.System.getInt(mResolver, "sync_on_wifi_only", 0) == 1 && !isWifiConnected())
            return;
        String s1 = extras.getString("pushData");
        String s2 = extras.getString("pushName");
        String s3 = extras.getString("localName");
        // True for a sync that did not come from a push, for example a periodic or manual one.
        boolean allSyncRequest = s1 == null && s2 == null;
        boolean stkthrdSyncRequest = TextUtils.isEmpty(s3) || "local.stkthrd.sync".equals(s3);
        if(allSyncRequest && stkthrdSyncRequest)
        {
            ThreadsSyncer threadsSyncer = new ThreadsSyncer(mContext, mContext.getContentResolver(), mAccount, mExtendedAuthToken, mSyncResult);
            if(threadsSyncer.uploadDirtyThreads())
            {
                MmsLog.verbose("end threads upload--------------------start threads download...");
                MmsLog.verbose((new StringBuilder()).append("onlySyncMmsOnWifi=").append(onlySyncMmsOnWifi).toString());
                threadsSyncer.downloadThreads();
            }
        } else
        if("micloud.stkthrd.sync".equals(s2))
        {
	            MmsLog.verbose((new StringBuilder()).append("onlySyncMmsOnWifi=").append(onlySyncMmsOnWifi).toString());
		    // The marker is read before upload. If the pushed data equals the stored thread
		    // marker, only the upload runs and the download is skipped.
		    String mThreadMarker = Settings.System.getString(mContext.getContentResolver(), "mms_thread_marker");
                    ThreadsSyncer threadsSyncer = new ThreadsSyncer(mContext, mContext.getContentResolver(), mAccount, mExtendedAuthToken, mSyncResult);
                    if (threadsSyncer.uploadDirtyThreads()) {
                        if (!android.text.TextUtils.equals(mThreadMarker, s1)) {
                            threadsSyncer.downloadThreads();
                        }
                    }
                    // A thread push ends here, so the address and SMS stages do not run.
                    return;
        }
        boolean addrSyncRequest = TextUtils.isEmpty(s3) || "local.priaddr.sync".equals(s3);
        if(allSyncRequest && addrSyncRequest)
        {
            PrivateAddressesSyncer privateAddrSyncer = new PrivateAddressesSyncer(mContext, mContext.getContentResolver(), mAccount, mExtendedAuthToken, mSyncResult);
            MmsLog.verbose("end threads download--------------------start privateAddress upload...");
            boolean resultPrivateAddr = privateAddrSyncer.uploadDirtyAddresses();
            if(resultPrivateAddr)
            {
                MmsLog.verbose("end privateAddress upload--------------------start privateAddress download...");
                privateAddrSyncer.downloadAddresses();
            }
        } else
        if("micloud.priaddr.sync".equals(s2))
        {
	    // Same marker check as the thread push, using the private-address marker.
	    String mPriAddrMarker = Settings.System.getString(mContext.getContentResolver(), "mms_private_address_marker");
            PrivateAddressesSyncer privateAddrSyncer = new PrivateAddressesSyncer(mContext, mContext.getContentResolver(), mAccount, mExtendedAuthToken, mSyncResult);
            if (privateAddrSyncer.uploadDirtyAddresses()) {
                if (!android.text.TextUtils.equals(mPriAddrMarker, s1))  {
                    privateAddrSyncer.downloadAddresses();
                }
            }
            // An address push ends here without running the SMS stage.
            return;
        }
        boolean smsSyncRequest = TextUtils.isEmpty(s3) || "local.sms.sync".equals(s3);
        // SMS runs for a full request whose local name is empty or "local.sms.sync", and for any
        // SMS push regardless of local name.
        if(allSyncRequest && smsSyncRequest || "micloud.sms.sync".equals(s2))
        {
            MmsSmsSyncManager syncManager = new MmsSmsSyncManager(mContext, mAccount, mSyncConfig, mPhoneInfos, mExtendedAuthToken, onlySyncMmsOnWifi, mSyncResult);
            MmsLog.verbose("end privateAddress download--------------------start syncManager sync...");
            result = syncManager.runSync();
        }
        MmsLog.verbose((new StringBuilder()).append("MmsSmsSyncAdapter    onPerformMiCloudSync   extras = ").append(extras).toString());
        // The watermark is only saved for an SMS push whose runSync returned true; full syncs
        // never update it.
        if(!"micloud.sms.sync".equals(s2) || !result) return;

        MmsLog.verbose((new StringBuilder()).append("MmsSmsSyncAdapter    onPerformMiCloudSync   newWatermark = ").append(s1).toString());
        if(s1 != null)
            saveWatermark(mContext, s1);
    }

    /**
     * Defaults to true, so MMS syncs only on Wi-Fi unless the user turns the preference off.
     */
    private boolean isSyncOnlyOnWifi() {
        return CloudPreferences.getCloudPreferences(getContext()).getBoolean("pref_key_sync_mms_under_wifi", true);
    }

    public static String getWatermark(Context context) {
        return CloudPreferences.getCloudPreferences(context).getString("mms_sms_watermark_pref", null);
    }

    /**
     * commit writes synchronously, so the watermark is stored before the sync pass returns.
     */
    public static void saveWatermark(Context context, String str) {
        SharedPreferences.Editor edit = CloudPreferences.getCloudPreferences(context).edit();
        edit.putString("mms_sms_watermark_pref", str);
        edit.commit();
    }
}
