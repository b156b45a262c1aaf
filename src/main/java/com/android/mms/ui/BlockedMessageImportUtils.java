package com.android.mms.ui;

import app.util.IoUtils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.miui.antispam.firewall.MessageTextUtils;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.utils.LocalSmsSyncer;
import com.xiaomi.mms.utils.LocalSyncer;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.telephony.PhoneNumberUtils2;

public class BlockedMessageImportUtils {

    public static final String PREF_BLOCKED_THREADS_IMPORT_FLAG = "pref_blocked_threads_import_flag";

    /**
     * Query parameter name added, with the value "true", to the per-thread blocked message URI
     * queried in importOneBlockedMessage.
     */
    public static final String IS_IMPORT_BLOCKED_MESSAGE = "is_import_block_message";

    private static final Uri sBLOCKED_MMS_SMS_LOCAL_URI = Uri
            .parse("content://mms-sms/blocked-thread");

    private static final String TAG = "BlockedMessageImportUtils";

    /**
     * Constant true, so every debug branch below logs.
     */
    private static final boolean DEBUG = true;

    /**
     * Columns requested for each blocked message. transport_type must stay at index 0 because
     * importOneBlockedMessage reads it by position, while block_type is found by name. Names such
     * as date, read, locked and block_type appear in both the SMS and MMS groups, and the whole
     * row is handed to the SMS or MMS importer.
     */
    static final String[] PROJECTION = new String[] {
            "transport_type",
            // 交易类型不同，查询列名也就不同
            // sms columns
            "_id", "thread_id",
            "address", "body", "date",
            "date_sent", "read", "type",
            "status", "locked", "error_code",
            "timed", "mx_status",
            "block_type",
            // mms subject columns
            "sub", "sub_cs",
            // mms pdu columns
            "date", "date_sent", "read",
            "m_type", "msg_box",
            "d_rpt", "rr",
            "err_type", "locked", "ct_l",
            "ct_t", "m_size",
            "exp", "timed", "date_ms_part",
            "mx_status", "need_download",
            // synthetic columns
            "snippet", "preview_type",
            "preview_data_ts", "sim_id",
            "st",
            "block_type",
            "mx_type", "mx_extension" };

    /**
     * Runs the whole blocked-thread import. The source cursor is opened before the try and closed
     * in finally. setTransactionSuccessful is reached only when the cursor has at least one row,
     * so a null or empty result ends the transaction without committing. The blocked-status batch
     * runs after the transaction has ended and covers only threads whose recipient id could be
     * mapped.
     */
    public static void importBlockedThreads(Context context) {
        SQLiteDatabase st = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        List<String> listNeedUpdate = new ArrayList<String>();

        ContentResolver resolver = context.getContentResolver();
        Uri blockedUri = Uri.parse("content://mms-sms/blocked");
        Cursor cursor = null;
        cursor = resolver.query(blockedUri, null, null, null, null);
        try {
            st.beginTransaction();
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are resolved once before the loop, and getColumnIndex gives -1
                // for a column the source does not return.
                int blockedThreadIndex = cursor.getColumnIndex("_id");
                int dateIndex = cursor.getColumnIndex("date");
                int messageCountIndex = cursor.getColumnIndex("message_count");
                int unReadCountIndex = cursor.getColumnIndex("unread_count");
                int snippetCsIndex = cursor.getColumnIndex("snippet_cs");
                int readIndex = cursor.getColumnIndex("read");
                int typeIndex = cursor.getColumnIndex("type");
                int lastSimIdIndex = cursor.getColumnIndex("last_sim_id");
                int hasAttachmentIndex = cursor
                        .getColumnIndex("has_attachment");
                int snippetIndex = cursor.getColumnIndex("snippet");
                int recipentsIndex = cursor.getColumnIndex("recipient_ids");
                do {
                    String oldRecipentsId = null;
                    String newRecipentsId = null;
                    ContentValues cv = new ContentValues();
                    // try to find the local recipents Id by address
                    oldRecipentsId = cursor.getString(recipentsIndex);
                    newRecipentsId = findRecipentsId(context, oldRecipentsId);
                    // A row whose id cannot be mapped, or whose address cannot be inserted, is
                    // skipped. Inside a do-while, continue still evaluates moveToNext, so the walk
                    // goes on with the next thread.
                    if (TextUtils.isEmpty(newRecipentsId)) {
                        if (DEBUG)
                            Log.d(TAG, " import blocked threads but can not find matched recipents id");
                        continue;
                    }
                    cv.put("recipient_ids", newRecipentsId);
                    cv.put("date",
                            Long.valueOf(cursor.getLong(dateIndex)));
                    cv.put("message_count",
                            Integer.valueOf(cursor.getInt(messageCountIndex)));
                    cv.put("unread_count",
                            Integer.valueOf(cursor.getInt(unReadCountIndex)));
                    cv.put("snippet_cs",
                            Integer.valueOf(cursor.getInt(snippetCsIndex)));
                    cv.put("read", Integer.valueOf(cursor.getInt(readIndex)));
                    cv.put("type", Integer.valueOf(cursor.getInt(typeIndex)));
                    cv.put("last_sim_id",
                            Integer.valueOf(cursor.getInt(lastSimIdIndex)));
                    cv.put("has_attachment",
                            Integer.valueOf(cursor.getInt(hasAttachmentIndex)));
                    cv.put("snippet", cursor.getString(snippetIndex));
                    long blockedThreadId = cursor.getLong(blockedThreadIndex);
                    if (blockedThreadId > -1) {
                        importOneBlockedMessage(context,blockedThreadId);
                    } else {
                        if (DEBUG)
                            Log.d(TAG,
                                    "can not find thread id, therefore can not import blocked message");
                    }

                    // list which recipents are blocked
                    String recipents = getRecipentsAddress(context, Uri.parse("content://mms-sms/canonical-addresses"), oldRecipentsId);
                    // The address is looked up again by the source recipient id, so it is the same
                    // address that findRecipentsId resolved for this thread.
                    listNeedUpdate.add(recipents);
                } while (cursor.moveToNext());
                st.setTransactionSuccessful();
            }
        } finally {
            // endTransaction runs on every path, and without a prior setTransactionSuccessful it
            // rolls the transaction back.
            st.endTransaction();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        updateBlockedMessage(context, listNeedUpdate);
    }

    /**
     * Imports the messages of one source thread, newest first, ordered by the date column name
     * that LocalSmsSyncer reports. Each importer receives the cursor positioned on the current
     * row, so it reads the columns of PROJECTION from that row.
     */
    private static void importOneBlockedMessage(Context context, long blockedThreadId) {

        ContentResolver resolver = context.getContentResolver();
        String orderBy = null;
        orderBy = LocalSmsSyncer.getDateColumnName();
        Uri blockedMessageUri = getBlockedUri(blockedThreadId);
        Cursor cursor = resolver.query(
                blockedMessageUri.buildUpon()
                        .appendQueryParameter(IS_IMPORT_BLOCKED_MESSAGE, "true").build(),
                PROJECTION, null, null, orderBy + " DESC");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String transportType = cursor.getString(0);
                    int blockType = cursor.getInt(cursor.getColumnIndex("block_type"));
                    // Only rows with block_type above 1 are copied; for example, 0 and 1 are
                    // skipped while 2 and higher are imported. A transport type of "sms" in any
                    // case goes to the SMS importer, and every other type goes to LocalSyncer.
                    if (blockType > 1) {
                        if (transportType.equalsIgnoreCase("sms")) {
                            LocalSmsSyncer.insertSmsFromCursor(cursor, false, context, false,
                                    false, true);
                        } else {
                            LocalSyncer.importMessageRecord(cursor, false, context, false,
                                    true);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Marks every message from each listed address with block_type 5 and sets
     * disable_merge_local_key, in one batch; a failed batch is logged.
     */
    private static void updateBlockedMessage(Context context, List<String> listNeedUpdate) {
        ContentResolver resolver = context.getContentResolver();
        if (listNeedUpdate == null || listNeedUpdate.size() == 0)
            return;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Builds one update operation per address, in list order, so a duplicated address produces
        // a duplicated operation. Each address is normalized before its messages URI is built.
        for (String recipentsAddress : listNeedUpdate) {
            String number = PhoneNumberUtils2.normalizeNumber(recipentsAddress);
            ContentValues values = new ContentValues();
            values.put("block_type", 5);
            values.put("disable_merge_local_key", true);
            Uri uri = MessageTextUtils.getMessagesUriByNumber(number);
            ContentProviderOperation.Builder build = ContentProviderOperation.newUpdate(uri)
                    .withValues(values);
            operations.add(build.build());
        }
        try {
            // The batch is addressed by provider authority rather than by URI. These two
            // exceptions are logged and not rethrown, so the caller does not see such a failure.
            resolver.applyBatch("com.xiaomi.mms.providers.MmsSmsProvider", operations);
        } catch (RemoteException e) {
            if (DEBUG)
                Log.d(TAG, e.toString());
        } catch (OperationApplicationException e) {
            if (DEBUG)
                Log.d(TAG, e.toString());
        }
    }

    public static Uri getBlockedUri(long blockedThreadId) {
        return ContentUris.withAppendedId(sBLOCKED_MMS_SMS_LOCAL_URI,
                blockedThreadId);
    }

    /**
     * Inserts the address as a new canonical_addresses row in the local database and returns its
     * row id. A null or empty address returns -1 without touching the table, and
     * SQLiteDatabase.insert also returns -1 on failure, so callers treat a negative value as no
     * id. No existing row is checked first; findRecipentsId calls this only after a lookup by
     * address has failed.
     */
    public static long persistCanonicalAddresses(Context context,
            String recipentsAddress) {
        long canonicalAddressId = -1;
        SQLiteDatabase st = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        if (!TextUtils.isEmpty(recipentsAddress)) {
            final ContentValues values = new ContentValues(1);
            values.put("address", recipentsAddress);
            canonicalAddressId = st.insert(
                    "canonical_addresses", null,
                    values);
        }
        return canonicalAddressId;
    }

    /**
     * Returns the _id of the first blocked thread whose recipient_ids equals recipentsId exactly.
     * It returns -1 when recipentsId is null, which skips the query, or when the query gives a
     * null cursor or no row.
     */
    public static long findBlcokedThreadId(Context context, String recipentsId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://mms-sms/blocked");
        String where = "recipient_ids" + " = ?";
        Cursor cursor = recipentsId == null ? null
                : resolver.query(uri, new String[] { "_id" }, where, new String[] { recipentsId }, null);
        long localThreadId = -1;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                localThreadId = cursor.getLong(0);
            } else {
                if (DEBUG)
                    Log.d(TAG, "can not find local threadId by recipentId");
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return localThreadId;
    }

    public static String findRecipentsId(Context context, String oldRecipentsId) {
        String address = getRecipentsAddress(context, Uri.parse("content://mms-sms/canonical-addresses"), oldRecipentsId);
        String localRecipentsId = getRecipentsID(context, Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/canonical-addresses"), address);
        if (TextUtils.isEmpty(localRecipentsId)) {
            long id = persistCanonicalAddresses(context, address);
            if (id > -1) {
                localRecipentsId = String.valueOf(id);
            } else {
                if (DEBUG)
                    Log.d(TAG, "presist canonical address error ");
            }
        }
        return localRecipentsId;
    }


    /**
     * Returns the address column of the first row at contentUri whose _id equals recipentsId,
     * bound as a string argument. It returns null when recipentsId is null, which skips the query,
     * or when no row matches.
     */
    public static String getRecipentsAddress(Context context, Uri contentUri,
            String recipentsId) {
        Cursor cursor = recipentsId == null ? null
                : context.getContentResolver().query(
                        contentUri, null,
                        "_id" + " = ?", new String[] { recipentsId },
                        null);
        String address = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor
                        .getString(cursor
                                .getColumnIndex("address"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return address;
    }

    /**
     * Inverse of getRecipentsAddress: returns, as a string, the _id of the first row at contentUri
     * whose address equals the given address. It returns null when the address is null, which
     * skips the query, or when no row matches.
     */
    public static String getRecipentsID(Context context, Uri contentUri,
            String address) {
        Cursor cursor = address == null ? null
                : context.getContentResolver().query(
                        contentUri, null,
                        "address" + " = ?", new String[] { address },
                        null);
        String recipentsId = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                recipentsId = cursor.getString(cursor
                        .getColumnIndex("_id"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return recipentsId;
    }

}
