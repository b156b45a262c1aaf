/*
 * Writes SMS rows through a ContentResolver: insertMessage builds one new row, and the status
 * update methods rewrite type, read state, timing and error columns on an existing row.
 * updateMessageStatus only forwards to the mx-id variant with a null id, so both update paths
 * share one rule set.
 */
package mifx.miui.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

public final class MessageWriter {
    public static Uri insertMessage(ContentResolver resolver, Uri uri, String address,
            String body, String subject, Long date, boolean read, boolean custom, long threadId,
            long simId) {
        // The 10 passed here is only an initial capacity hint; it does not limit the number of
        // values.
        ContentValues values = new ContentValues(10);

        values.put("address", address);
        // A null date leaves the column out of the insert instead of writing a null value.
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        values.put("subject", subject);
        values.put("body", body);
        // The status column is only written for custom messages, as 32; otherwise it is not set
        // here.
        if (custom) {
            values.put("status", 32);
        }
        // -1 means "do not set" for both the thread id and the sim id, so those columns are left
        // out of the insert.
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }
        values.put("mx_status", 1);
        if (simId != -1L) {
            values.put("sim_id", simId);
        }

        return resolver.insert(uri, values);
    }

    public static boolean updateMessageStatus(Context context, Uri uri, int messageType,
            int messageStatus, Long timeStamp, Integer status, int mxStatus) {
        return updateMessageStatusWithMxId(context, uri, messageType, messageStatus,
                timeStamp, status, mxStatus, null);
    }

    public static boolean updateMessageStatusWithMxId(Context context, Uri uri, int messageType,
            int messageStatus, Long timeStamp, Integer status, int mxStatus, Long mxId) {
        if (uri == null) {
            return false;
        }

        boolean markRead = false;
        boolean markUnread = false;

        // Types 1 and 3 leave read untouched, 2 and 4 set it to 1, and 5 and 6 set it to 0; any
        // other type returns false before touching the provider.
        switch (messageType) {
            case 1:
            case 3:
                markRead = false;
                break;
            case 2:
            case 4:
                markRead = true;
                markUnread = false;
                break;
            case 5:
            case 6:
                markRead = false;
                markUnread = true;
                break;
            default:
                return false;
        }

        ContentValues values = new ContentValues();
        values.put("type", messageType);
        if (markUnread) {
            values.put("read", 0);
        } else if (markRead) {
            values.put("read", 1);
        }
        if (timeStamp != null) {
            values.put("out_time", timeStamp);
        }
        if (status != null) {
            values.put("status", status);
        }
        values.put("error_code", messageStatus);
        values.put("mx_status", mxStatus);
        if (mxId != null) {
            values.put("mx_id", mxId);
        }

        ContentResolver resolver = context.getContentResolver();
        int updated = SqliteWrapper.update(context, resolver, uri, values, null, null);

        // Zero or several updated rows both give false, so the URI is expected to address exactly
        // one message.
        return 1 == updated;
    }
}
