package mifx.miui.net;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.exception.MiCloudRichMediaServerException;
import mifx.miui.util.CommonUtils;

/**
 * Base of the MiCloud sync adapters: onPerformSync keeps the sync's account, resolver and result
 * for onPerformMiCloudSync; prepareSync gets the account's token and, for each of the SIM slots
 * the phone has (two at most), its activated phone number (mSyncConfig) and phone ticket (mPhoneInfos).
 */
public abstract class MiCloudSyncAdapterBase extends AbstractThreadedSyncAdapter {
    private static final String TAG = "MiCloudSyncAdapter";

    private final String mTokenType;
    protected Context mContext;
    protected Account mAccount;
    protected ContentResolver mResolver;
    protected SyncResult mSyncResult;
    protected ExtendedAuthToken mExtendedAuthToken;
    protected String[] mSyncConfig = new String[2];
    protected String[] mPhoneInfos = new String[2];

    public MiCloudSyncAdapterBase(Context context, boolean autoInitialize, String tokenType) {
        super(context, autoInitialize);
        mContext = context;
        mTokenType = tokenType;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        mAccount = account;
        mResolver = mContext.getContentResolver();
        mSyncResult = syncResult;
        try {
            onPerformMiCloudSync(extras);
        } catch (MiCloudRichMediaServerException e) {
            Log.e(TAG, "sync of " + authority + " failed", e);
            syncResult.stats.numIoExceptions++;
        }
    }

    protected abstract void onPerformMiCloudSync(Bundle extras) throws MiCloudRichMediaServerException;

    /**
     * False, counted as an authentication error, when the account gives no token. A slot that is
     * not activated keeps null entries.
     */
    protected boolean prepareSync() {
        try {
            mExtendedAuthToken = ExtendedAuthToken.parse(
                    AccountManager.get(mContext).blockingGetAuthToken(mAccount, mTokenType, true));
        } catch (Exception e) {
            Log.w(TAG, "no " + mTokenType + " token", e);
            mExtendedAuthToken = null;
        }
        if (mExtendedAuthToken == null) {
            mSyncResult.stats.numAuthExceptions++;
            return false;
        }
        CloudClient client = CloudClient.getInstance(mContext);
        int slots = TelephonyManagerFactory.getTelephonyManager(mContext).getPhoneCount();
        for (int slot = 0; slot < mPhoneInfos.length; slot++) {
            mSyncConfig[slot] = null;
            mPhoneInfos[slot] = null;
            if (slot >= slots) {
                continue;
            }
            try {
                Bundle activation = client.getActivatedPhoneNumber(slot).getResult();
                mSyncConfig[slot] = activation.getString("activate_phone");
                mPhoneInfos[slot] = activation.getString("phone_ticket");
            } catch (Exception e) {
                Log.w(TAG, "sim " + slot + " not activated: " + e);
            }
        }
        return true;
    }

    protected boolean isWifiConnected() {
        return CommonUtils.isWifiConnected(mContext);
    }
}
