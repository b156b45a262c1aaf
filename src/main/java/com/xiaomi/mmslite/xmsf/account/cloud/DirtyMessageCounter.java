/*
 * Counts unsynced messages (rows with sync_state=0) in the SMS provider and then the MMS provider,
 * and returns the sum. Each provider is queried with privacy_flag=2 and a single count(_id)
 * column. Each part falls back to 0 on its own, so 3 unsynced SMS plus an unavailable MMS provider
 * give 3.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DirtyMessageCounter {
    private static final String SMSPROVIDER_URI = "content://com.xiaomi.mms.providers.SmsProvider";
    private static final String MMSPROVIDER_URI = "content://com.xiaomi.mms.providers.MmsProvider";

    public static int countDirtyMessages(Context context) {
        int smsCount = 0;
        int mmsCount = 0;
        Uri smsUri = Uri.parse(SMSPROVIDER_URI).buildUpon().appendQueryParameter("privacy_flag", "2").build();
        // A null cursor, an empty result or an exception while reading leaves the count at 0. The
        // finally block closes every cursor that was returned; the MMS query below follows the
        // same pattern.
        Cursor smsCounter = context.getContentResolver().query(smsUri, new String[]{"count(_id)"}, "sync_state=0", null, null);
        if (smsCounter != null) {
            try {
                if (smsCounter.moveToFirst()) {
                    smsCount = smsCounter.getInt(0);
                    Log.d("AlertSyncUtils", "getDirtyMmsCount sms count = " + smsCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                smsCounter.close();
            }
        } else {
            Log.d("AlertSyncUtils", "getDirtyMmsCount sms cursor is null");
        }
        Uri mmsUri = Uri.parse(MMSPROVIDER_URI).buildUpon().appendQueryParameter("privacy_flag", "2").build();
        Cursor mmsCounter = context.getContentResolver().query(mmsUri, new String[]{"count(_id)"}, "sync_state=0", null, null);
        if (mmsCounter != null) {
            try {
                if (mmsCounter.moveToFirst()) {
                    mmsCount = mmsCounter.getInt(0);
                    Log.d("AlertSyncUtils", "getDirtyMmsCount mms count = " + mmsCount);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                mmsCounter.close();
            }
        } else {
            Log.d("AlertSyncUtils", "getDirtyMmsCount mms cursor is null");
        }
        return smsCount + mmsCount;
    }
}
