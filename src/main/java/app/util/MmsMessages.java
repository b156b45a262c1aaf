package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import ixtavex.android.provider.MessageContract;

import com.google.android.collect.Sets;
import com.xiaomi.mms.utils.LocalSmsSyncer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class MmsMessages {
    /**
     * True when a matching row is found in the non-mms provider.
     */
    public static boolean exists(final Context context, final MessageInfo messageInfo) {
        return findIdInProvider(context, messageInfo) >= 0;
    }

    public static boolean existsWithFlags(final Context context, final MessageInfo messageInfo, boolean queryMms, boolean blockedOnly) {
        return findIdFiltered(context, messageInfo, queryMms, blockedOnly) >= 0;
    }

    /**
     * Returns -1 for an empty id, when no row has that id, or when no matching mms row exists.
     * Otherwise it returns the mms row id found by date, type and subject presence.
     */
    public static long getMessageId(final Context context, final String messageId) {
        if (!TextUtils.isEmpty(messageId)) {
            final MessageInfo messageInfo = loadMessage(context, MessageContract.CONTENT_URI, messageId);
            if (messageInfo != null) {
                return findIdInMms(context, messageInfo);
            }
        }

        return -1L;
    }


    public static List<MessageInfo> listMessages(final Context context, final String selection, final String[] args) {
        // Selection and args are passed through unchanged. A null or empty cursor yields an empty
        // list, never null.
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[]{
                "date",
                "m_type",
                "sub"
        }, selection, args, null);
        List<MessageInfo> messages = new ArrayList<MessageInfo>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                MessageInfo item = new MessageInfo();
                item.date = cursor.getLong(cursor.getColumnIndex("date"));
                item.messageType = cursor.getInt(cursor.getColumnIndex("m_type"));
                // Only presence matters: a null or empty sub column gives false.
                item.hasSubject = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sub")));

                messages.add(item);
            }

            while (cursor.moveToNext());
        }

        IoUtils.closeQuietly(cursor);
        return messages;
    }

    public static MessageInfo loadMessage(final Context context, final Uri uri, final String messageId) {
        // Reads the first row only, and returns null when the cursor is null or empty.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                "date",
                "m_type",
                "sub"
        }, BaseColumns._ID + " = ? ", new String[]{messageId}, null);
        MessageInfo item = null;

        if (cursor != null && cursor.moveToFirst()) {
            item = new MessageInfo();
            item.date = cursor.getLong(cursor.getColumnIndex("date"));
            item.messageType = cursor.getInt(cursor.getColumnIndex("m_type"));
            item.hasSubject = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sub")));
        }

        IoUtils.closeQuietly(cursor);
        return item;
    }

    public static long findIdInMms(final Context context, final MessageInfo messageInfo) {
        return findId(context, messageInfo, true);
    }

    public static long findIdInProvider(final Context context, final MessageInfo messageInfo) {
        return findId(context, messageInfo, false);
    }

    public static long findId(Context context, MessageInfo messageInfo, boolean queryMms) {
        return findIdFiltered(context, messageInfo, queryMms, false);
    }

    public static long findIdFiltered(Context context, MessageInfo messageInfo, boolean queryMms, boolean blockedOnly) {
        long messageId = -1;

        Uri uri = queryMms ? Uri.parse("content://mms") : Uri.parse("content://com.xiaomi.mms.providers.MmsProvider");
        if (blockedOnly) {
            uri = uri.buildUpon().appendQueryParameter("blocked_flag", "2").build();
        }

        // The mms provider's date column name comes from LocalSmsSyncer, while the other provider
        // uses "date".
        String dateColumnName = queryMms ? LocalSmsSyncer.getDateColumnName() : "date";

        // Date and type are bound as strings. For example, date 5000 and type 3 give the args
        // {"5000", "3"}.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                BaseColumns._ID,
                "sub"
        }, dateColumnName + " = ? and m_type = ? ", new String[]{
                String.valueOf(messageInfo.date),
                String.valueOf(messageInfo.messageType)
        }, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // By the projection order, column 1 is sub and column 0 is _ID. Rows with equal
                // date and type are told apart only by subject presence, and the first agreeing
                // row wins.
                final boolean hasSubject = !TextUtils.isEmpty(cursor.getString(1));
                if (hasSubject == messageInfo.hasSubject) {
                    messageId = cursor.getLong(0);
                    break;
                }
            } while (cursor.moveToNext());
        }

        IoUtils.closeQuietly(cursor);
        return messageId;
    }

    /**
     * Returns an empty set for a null cursor.
     */
    private static Set<String> columnNamesOf(final Cursor cursor) {
        Set<String> nameSet = Sets.newHashSet();

        if (cursor != null) {
            nameSet.addAll(Arrays.asList(cursor.getColumnNames()));
        }

        return nameSet;
    }

    public static Set<String> queryColumnNames(final Context context, final Uri uri) {
        // Queries all columns with no selection only to read the column names. The rows themselves
        // are never read.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);

        Set<String> nameSet = columnNamesOf(c);

        IoUtils.closeQuietly(c);

        return nameSet;
    }

    public static ContentValues retainColumns(final ContentValues cv, final Set<String> allowColumns) {
        // A null or empty allow set means no filtering, and the same object is returned rather
        // than a copy.
        if (allowColumns == null || allowColumns.size() == 0) {
            return cv;
        }

        // Removes keys from a copy while iterating the original's keys, so the removals never
        // disturb the iteration.
        ContentValues output = new ContentValues(cv);

        if (output != null && allowColumns.size() > 0) {
            for (String key : cv.keySet()) {
                if (!allowColumns.contains(key)) {
                    output.remove(key);
                }
            }
        }

        return output;
    }

    public static ContentValues dropEmptyValues(final ContentValues cv) {
        if (cv == null || cv.size() == 0) {
            return cv;
        }

        // Each value is converted with getAsString and put back as a String, so numbers come back
        // as strings. Keys whose string form is null or empty are dropped. Null or empty input is
        // returned as it is.
        ContentValues output = new ContentValues();
        for (String key : cv.keySet()) {
            String value = cv.getAsString(key);
            if (!TextUtils.isEmpty(value)) {
                output.put(key, value);
            }
        }
        return output;
    }
}
