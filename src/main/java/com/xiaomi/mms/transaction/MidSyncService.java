/*
 * Looks up an MX id on the IntentService worker thread for the single recipient of every
 * conversation whose contact has none yet. It queries the conversation list and sends one HTTP
 * request per such contact. A pass runs when the intent counts as manual, or when more than a day
 * has passed since the stored last sync time. Either way the time is rewritten afterwards. The
 * latest connection is kept in a field so onDestroy can close it under the lock.
 */
package com.xiaomi.mms.transaction;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsProviderUris;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.RecipientIdCache;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.net.HttpConnection;
import com.xiaomi.mms.net.MxRequestBuilder;
import com.xiaomi.mms.net.MxResponseReader;
import mifx.miui.net.exception.InvalidResponseException;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;

public class MidSyncService extends IntentService {
    
    /**
     * 刷新MID通知
     */
    private static final String ACTION_SYNC_MID = "com.xiaomi.mms.mmslite.mx.ACTION_SYNC_MID";
    
    /**
     * Replaced by each request in fetchMxId and closed in onDestroy.
     */
    private HttpConnection connection;
    
    private final Object lock = new Object();
    
    public MidSyncService() {
        super("MidSyncService");
    }
    
    @Override
    public void onDestroy() {
        synchronized (lock) {
            if (connection != null) {
                connection.close();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_SYNC_MID.equals(intent.getAction())) {
            // A missing extra reads as false, so startMidSync (which never sets it) always counts
            // as manual and skips the one-day check.
            boolean isManuallySync = !intent.getBooleanExtra(EXTRA_KEY_IS_AUTO_SYNC_MID, false);
            boolean shouldAutoSyncMid = false;
            long lastSyncTime = ChannelPrefs.getLong(
                    getApplicationContext(), PREF_KEY_LAST_AUTO_SYNC_TIME, 0);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. With the default last time of 0, the first auto
            // sync always runs.
            if (System.currentTimeMillis() - lastSyncTime > 24 * 60 * 60 * 1000L) {
                shouldAutoSyncMid = true;
            }
            if (isManuallySync || shouldAutoSyncMid) {
                Uri uri = nAllThreadsUri.buildUpon()
                        .build();
                // Sorted with stuck threads first, then the newest, so those contacts are fetched
                // first.
                Cursor threadIdCursor = getContentResolver().query(uri, THREAD_PROJECTION, null, null, 
                        "stick_time desc, date DESC");
                if (threadIdCursor != null) {
                    try {
                        if (threadIdCursor.moveToFirst()) {
                            LogHelper.verbose("MidSyncService",
                                    "query thread to be get mxid, count: " + threadIdCursor.getCount());
                            do {
                                ContactList contacts = ContactList.getByIds(
                                        threadIdCursor.getString(threadIdCursor.getColumnIndex("recipient_ids")));
                                // Group threads have several recipients and are skipped.
                                if (contacts.size() == 1) { // only for single thread
                                    fetchMxId(contacts.get(0).getMxPhoneNumber());
                                }
                            } while (threadIdCursor.moveToNext());
                        }
                    } finally {
                        if (threadIdCursor != null) {
                            threadIdCursor.close();
                        }
                    }
                }
                // Written after every pass, even if every fetch failed, so a manual sync also
                // postpones the next auto sync by a day.
                ChannelPrefs.putLong(getApplicationContext(), PREF_KEY_LAST_AUTO_SYNC_TIME, System.currentTimeMillis());
            }
        }
    }
    
    /**
     * The conversations URI with simple=true appended, asking only for the columns in
     * THREAD_PROJECTION.
     */
    private static final Uri nAllThreadsUri = MmsSmsProviderUris.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true")
            .build();
    
    private static final String[] THREAD_PROJECTION = {
            "_id",
            "recipient_ids"
            };
    
    /**
     * Skips empty addresses and contacts that already have an MX id, so each pass requests only
     * unknown ones.
     */
    private void fetchMxId(String addr) {
        if (!TextUtils.isEmpty(addr)) {
            Contact contact = Contact.get(addr);
            if (contact == null) {
                LogHelper.error("fail to get contact by address: " + addr);
                return;
            }
            if (TextUtils.isEmpty(contact.getMxId())) {
                connection = MxRequestBuilder.buildMidRequest(addr);
                boolean success = true;
                try {
                    String mid = MxResponseReader.readMid(connection);
                    // A null response is stored as "0" rather than left empty.
                    String newMid = "0";
                    if (mid != null) {
                        newMid = mid;
                    }
                    contact.setMxId(newMid);
                } catch (IOException e) {
                    LogHelper.logException(e);
                    success = false;
                } catch (InvalidResponseException e) {
                    LogHelper.logException(e);
                    success = false;
                }
                // Only a completed read updates RecipientIdCache. On failure setMxId was never
                // reached, so a later pass asks again.
                if (success) {
                    RecipientIdCache.updateMxId(contact);
                }
            }
        }
    }
    
    /**
     * Starts a pass that always counts as manual, since the auto flag is never set.
     */
    public static void startMidSync(final Context context) {
        
            Intent intent = new Intent(context, MidSyncService.class);
        intent.setAction(ACTION_SYNC_MID);
        context.startService(intent);
    }
    
    private static final String PREF_KEY_LAST_AUTO_SYNC_TIME = "pref_key_last_auto_sync_time";
    
    private static final String EXTRA_KEY_IS_AUTO_SYNC_MID = "extra_key_is_auto_sync_mid";
    
    /**
     * Passing false also makes the pass manual; only true applies the one-day check.
     */
    public static void startAutoMidSync(final Context context, boolean isAutoSync) {
        Intent intent = new Intent(context, MidSyncService.class);
        intent.setAction(ACTION_SYNC_MID);
        intent.putExtra(EXTRA_KEY_IS_AUTO_SYNC_MID, isAutoSync);
        context.startService(intent);
    }
    
}
