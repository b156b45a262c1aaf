/*
 * Writes a locally created message, addressed from the finance account's number, into the SMS
 * content provider and returns the new row id. It fills a ContentValues row with fixed unread and
 * unseen flags, the given time and body, optional mx extension fields and the thread for that
 * address. It then inserts the row and, if asked, refreshes the new-message indicator.
 */
package com.xiaomi.mms.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsProviderUris;
import com.xiaomi.mms.providers.SmsProviderContract;

import com.android.mms.transaction.MessagingNotification;
import com.xiaomi.mms.utils.FinanceAccount;

public class SmsInserter {
    /**
     * inertTime is stored as both the received and the sent date, unchanged and in whatever unit
     * the caller supplies.
     */
    public static long insertMessage(Context context, boolean postNotification, String body, long inertTime, int mxType, String mxExtension, String[] mxExFields) {
        ContentValues values = new ContentValues();

        values.put("address", FinanceAccount.getNumber());
        values.put("date", inertTime);
        values.put("date_sent", inertTime);
        values.put("protocol", 0);
        values.put("read", 0);
        values.put("seen", 0);
        values.put("reply_path_present", 0);
        values.put("service_center", 0);
        values.put("mx_type", mxType);

        // A null or empty extension leaves the column unset rather than storing an empty string.
        if(!TextUtils.isEmpty(mxExtension)) {
            values.put("mx_extension", mxExtension);
        }

        if(mxExFields != null) {
            // Fields map by position to mx_ex_field1 through mx_ex_field3, so an array longer than
            // three throws ArrayIndexOutOfBoundsException, while null entries are stored as null.
            String[] mxExFieldsTag = new String[]{"mx_ex_field1", "mx_ex_field2", "mx_ex_field3"};
            for (int i = 0; i < mxExFields.length; i++) {
                values.put(mxExFieldsTag[i], mxExFields[i]);
            }
        }

        values.put("body", body);
        values.put("disable_merge_local_key", 0);
        // Finds or creates the conversation thread for the account number, so the message joins
        // that number's existing conversation.
        values.put("thread_id", MmsSmsProviderUris.getOrCreateThreadId(context, FinanceAccount.getNumber()));
        values.put("mx_status", 65537);
        values.put("sim_id", 0);

        Uri inserted = SqliteWrapper.insert(context, context.getContentResolver(),
                                                SmsProviderContract.CONTENT_URI, values);
        // The indicator update runs after the insert, so it can see the new row.
        if (postNotification) {
            MessagingNotification.blockingUpdateNewMessageIndicator(context, true, false);
        }
        // The id is the last path segment of the returned URI; for example, a URI ending in /42
        // gives 42. If the insert returns null, this line throws NullPointerException.
        return Long.parseLong(inserted.getLastPathSegment());
    }
}
