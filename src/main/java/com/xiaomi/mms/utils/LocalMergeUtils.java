package com.xiaomi.mms.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mms.providers.SelectionUtils;

import java.util.HashMap;

public class LocalMergeUtils {
    /**
     * Uses only the first row of the query on the given uri. Returns null when that query gives no
     * row; otherwise returns an open cursor over _id and thread_id, which the caller must close.
     */
    public static Cursor getOriginalSmsCursor(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder){
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()){
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            String addr = cursor.getString(cursor.getColumnIndex("address"));
            // The source cursor is closed before the second query, since only the two values read
            // from it are needed.
            cursor.close();
            String origWhere = SelectionUtils.concatenateWhere(LocalSmsSyncer.getDateColumnName() + " = ?",
                    MmsUtils.addressEqualsClause("address"));
            // Three arguments for three placeholders: the date, then the address twice, once for
            // the exact match and once for PHONE_NUMBERS_EQUAL. A null or empty address binds as
            // "". For time 1000 and address 5551234 this gives {"1000", "5551234", "5551234"}.
            String[] origArgs = new String[] {String.valueOf(time), TextUtils.isEmpty(addr) ? "" : addr, TextUtils.isEmpty(addr) ? "" : addr};
            Log.i("LocalMergeUtils.XXLL", "getOriginalSmsCursor   time = " + time + "      addr = " + addr);
            Log.i("LocalMergeUtils.XXLL", "getOriginalSmsCursor   origWhere = " + origWhere);
            return context.getContentResolver().query(Uri.parse("content://sms"), new String [] {"_id", "thread_id"}, origWhere, origArgs, null);
        }
        return null;
    }

    /**
     * Returns thread_id of the first SMS row found by getOriginalSmsCursor, or -1 when there is
     * none.
     */
    public static int getOriginalSmsThreadId(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder){
        int threadId = -1;
        Cursor originalCursor = getOriginalSmsCursor(context, uri, selection, selectionArgs, sortOrder);
        if (originalCursor != null && originalCursor.moveToFirst()){
            threadId = originalCursor.getInt(originalCursor.getColumnIndex("thread_id"));
            originalCursor.close();
        }
        return threadId;
    }
    
    /**
     * Same lookup as getOriginalSmsThreadId, but returns the matching row's _id, or -1.
     */
    public static int getOriginalSmsId(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder){
    	Log.i("LocalMergeUtils.XXLL", " getOriginalSmsId   url = " + uri +
    	                             "     where = " + selection + "     args = " + selectionArgs);
        int smsId = -1;
        Cursor originalCursor = getOriginalSmsCursor(context, uri, selection, selectionArgs, sortOrder);
        if (originalCursor != null && originalCursor.moveToFirst()){
        	Log.i("LocalMergeUtils.XXLL", "getOriginalSmsId   originalCursor = " + originalCursor);
            smsId = originalCursor.getInt(originalCursor.getColumnIndex("_id"));
            originalCursor.close();
        }
        return smsId;
    }
    
    public static Cursor getOriginalMmsCursor(Context context, Uri uri, String selection, String[] selectionArgs){
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()){
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            int mmsMType = cursor.getInt(cursor.getColumnIndex("m_type"));
            cursor.close();
            String origWhere = LocalSmsSyncer.getDateColumnName() + " = ? and m_type = ? ";
            String[] origArgs = new String[] {String.valueOf(time), String.valueOf(mmsMType)};
            return context.getContentResolver().query(Uri.parse("content://mms"), new String [] {"_id", "thread_id"}, origWhere, origArgs, null);
        }
        return null;
    }
    /**
     * Returns thread_id of the first MMS match, or -1.
     */
    public static int getOriginalMmsThreadId(Context context, Uri uri, String selection, String[] selectionArgs){
        int threadId = -1;
        Cursor originalCursor = getOriginalMmsCursor(context, uri, selection, selectionArgs);
        if (originalCursor != null && originalCursor.moveToFirst()){
            threadId = originalCursor.getInt(originalCursor.getColumnIndex("thread_id"));
            originalCursor.close();
        }
        return threadId;
    }
    
    /**
     * Per-kind caches from thread id to joined address list. Only non-empty results are stored, so
     * a thread with no addresses is queried again on every call.
     */
    private static HashMap<Long, String> recipientCacheSms = new HashMap<Long, String>();
    private static HashMap<Long, String> recipientCacheMms = new HashMap<Long, String>();
    public static String getRecipientNames(ContentResolver cr, long threadId, boolean isMms) {
        String names = null;
        HashMap<Long, String> cache = (isMms ? recipientCacheMms : recipientCacheSms);
        String result = cache.get(new Long(threadId));
        if (result != null) {
            names = result;
        } else {
            Uri uri = Uri.parse(isMms ? "content://com.xiaomi.mms.providers.MmsSmsProvider":"content://mms-sms");
            String conversationsString = "conversations/" + threadId + "/recipients";

            Cursor cursor = cr.query(Uri.withAppendedPath(uri, conversationsString),
                    new String[]{"recipient_ids"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String ids = cursor.getString(0);
                        // Runs of spaces become commas to form the IN list: "3  7" becomes "3,7",
                        // giving "_id IN (3,7)".
                        ids = TextUtils.isEmpty(ids) ? null : ids.replaceAll(" +", ",");;
                        Cursor recipe = ids == null ? null : cr.query(Uri.withAppendedPath(uri,"canonical-addresses"), null,
                                "_id IN (" + ids + ")", null , "address");
                        if (recipe != null) {
                            try {
                                if (recipe.getCount() > 0) {
                                    StringBuilder sb = new StringBuilder();
                                    while (recipe.moveToNext()) {
                                        if (sb.length() > 0) {
                                            sb.append(',');
                                        }
                                        // Column index 1 is read as the address; because the
                                        // projection is null, this relies on the provider's column
                                        // order.
                                        sb.append(recipe.getString(1));
                                    }
                                    names = sb.toString();
                                    cache.put(new Long(threadId),names);
                                }
                            } finally {
                                recipe.close();
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return names;
    }
    
    /**
     * Counts the space-separated ids in the thread's recipient_ids from the MmsSmsProvider
     * authority. "3 7" splits into two ids and gives true; a single id, an empty value or no row
     * gives false.
     */
    public static boolean hasMultipleRecipients(Context context, String threadId) {
        int count = 0;
        Uri uri = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/conversations/" + threadId + "/recipients");

        boolean hasMultirecipient = false;
        Cursor cr = context.getContentResolver().query(uri, new String[] {"recipient_ids"}, null, null, null);;
        if (cr != null) {
            if (cr.moveToFirst()) {
            	String recipient_ids = cr.getString(0);
            	if (!TextUtils.isEmpty(recipient_ids)) {
            		count = recipient_ids.split(" ").length;
            		if (count > 1) {
            			hasMultirecipient = true;
            		}
            	}
            }
            cr.close();
        }
        return hasMultirecipient;
    }
}
