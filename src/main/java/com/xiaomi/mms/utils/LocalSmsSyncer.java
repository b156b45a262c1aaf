package com.xiaomi.mms.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.NewMessagePopupActivity;
import com.android.mms.ui.SmsImportActivity;
import com.android.mms.util.MmsPreferenceManager;
import com.android.mms.util.VoiceReportUtils;
import com.xiaomi.common.library.TaskScheduler;
import com.xiaomi.mms.kitkat.KitKatCompat;
import com.xiaomi.mms.providers.SelectionUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import app.util.DeviceQuirks;
import app.util.IoUtils;
import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.util.CommonUtils;

import java.util.HashSet;

public class LocalSmsSyncer {

    /**
     * true selects the app's provider and false the system provider; callers pass the negated flag
     * to name the target table.
     */
    private static Uri getSmsUri(boolean cloudFlag) {
        return Uri.parse(cloudFlag ? "content://com.xiaomi.mms.providers.SmsProvider" : "content://sms");
    }

    /**
     * Looks up one row by _id in the source provider and imports it with the popup off; the cursor
     * is closed whether or not a row was found.
     */
    public static void importSmsById(String id, Context context, boolean isInsertingMiuiMms) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(getSmsUri(isInsertingMiuiMms), null, "_id = ?", new String[]{id}, null);
        if (c != null && c.moveToFirst()) {
            // The target is checked for emptiness only when a row exists, and only an empty target
            // lets insertSmsFromCursor skip the duplicate query.
            importSmsMessage(c, isSmsTableEmpty(context, isInsertingMiuiMms), context, isInsertingMiuiMms, false);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Same as insertSmsFromCursor with isBlockedSms false, so the duplicate check ignores block
     * types.
     */
    public static void importSmsMessage(Cursor c, boolean isEmpty, Context context, boolean isInsertingMiuiMms,
            boolean isEnablePopupNewMmsActivity) {
        insertSmsFromCursor(c, isEmpty, context, isInsertingMiuiMms, isEnablePopupNewMmsActivity, false);
    }

    /**
     * Reads the cursor's current row without moving it; the caller must position it first. The
     * lock and date values are read from one side's column names and written under the other
     * side's, so the date ends up in whatever column getDateColumnName names on the system side.
     */
    public static void insertSmsFromCursor(Cursor c, boolean isEmpty, Context context, boolean isInsertingMiuiMms,
            boolean isEnablePopupNewMmsActivity, boolean isBlockedSms) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues sv = new ContentValues();
        int slotId = 0;
        String body = c.getString(c.getColumnIndex("body"));
        String from = c.getString(c.getColumnIndex("address"));
        // Rows with an empty body or an empty address are dropped silently.
        if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(from)) {
            int type = c.getInt(c.getColumnIndex("type"));
            int status = c.getInt(c.getColumnIndex("status"));
            long sent = c.getLong(c.getColumnIndex("date_sent"));
            int read = c.getInt(c.getColumnIndex("read"));
            int lock = 0;
            long date = 0;
            // The app provider keeps locked and date in plain columns, while on the system side
            // SmsImportActivity gives the lock value and getDateColumnName gives the date column.
            if (isInsertingMiuiMms) {
                lock = c.getInt(c.getColumnIndex("locked"));
                date = c.getLong(c.getColumnIndex("date"));
            } else {
                lock = SmsImportActivity.getLocalDBLockedValue(c);
                date = c.getLong(c.getColumnIndex(getDateColumnName()));
            }
            Log.i("LocalSyncer.XXLL", "importSmsMessage     date = " + date + "       type = " + type);
            // On local-sync devices an unread row with the popup on is marked read in the system
            // provider before the duplicate check, so it is marked even when it is then skipped as
            // a duplicate.
            if (isLocalSyncEnabled() && isEnablePopupNewMmsActivity && read != 1) {
                long id = c.getLong(c.getColumnIndex("_id"));
                Log.i("LocalSyncer.XXLL", " makeLocalSmsReaded : id = " + id);
                ContentValues value = new ContentValues();
                value.put("read", Integer.valueOf(1));
                resolver.update(getSmsUri(false), value, "_id = ?", new String[]{id + ""});
            }
            // On dual-SIM builds the SIM value is copied under the target's column name, and
            // slotId feeds the popup and the voice report. A missing source column logs an error,
            // writes no SIM value and leaves slotId at 0.
            boolean isNeedSetSimId = DualSimModels.supportDualSimCards();
            if (isNeedSetSimId) {
                if(!isInsertingMiuiMms){
                    // The system side stores the SIM under the sender's tag column; it is mapped
                    // with getSimSlotForContext and written as sim_id.
                    String SIM_COLUMN = SmsSenderFactory.getSmsSender(context).getSmsTag();
                    if (c.getColumnIndex(SIM_COLUMN) != -1) {
                        int simId = c.getInt(c.getColumnIndex(SIM_COLUMN));
                        simId = MsimMiuiUtils.getInstance().getSimSlotForContext(context, simId);
                        sv.put("sim_id", Integer.valueOf(simId));
                        slotId = simId;
                    } else {
                        LogHelper.error("LocalSyncer.XXLL", " give column doesn't exist : column name = " + SIM_COLUMN);
                        slotId = 0;
                    }
                } else {
                    if (c.getColumnIndex("sim_id") != -1) {
                        int simId = c.getInt(c.getColumnIndex("sim_id"));
                        // In this direction slotId keeps the raw sim_id value, and only the stored
                        // value is mapped through getSlotForContext.
                        slotId = simId;
                        simId = MsimMiuiUtils.getInstance().getSlotForContext(context, simId);
                        // Coolpad devices get the mapped value in network_type instead of the
                        // sender's tag column.
                        if (DeviceQuirks.isCoolpad()) {
                            sv.put("network_type", Integer.valueOf(simId));
                        } else {
                            sv.put(SmsSenderFactory.getSmsSender(context).getSmsTag(), Integer.valueOf(simId));
                        }
                    } else {
                        LogHelper.error("LocalSyncer.XXLL", "Miui DB tables doesn't exist column sim_id");
                        slotId = 0;
                    }
                }
            } else {
                slotId = 0;
            }
            // type 1 counts as inbox for the duplicate query, so an inbox message and a sent
            // message with the same address and body never match each other.
            if (isEmpty || !isDuplicateSms(context, body, date, from, type == 1, isInsertingMiuiMms, isBlockedSms)) {
                long threadId = c.getLong(c.getColumnIndex("thread_id"));
                String addresses = from;
                // Going from system to app with a positive thread id, the recipient names of that
                // thread replace the address; a null result falls back to the sender's address.
                if (!isInsertingMiuiMms && threadId > 0 && (addresses = LocalMergeUtils.getRecipientNames(resolver, threadId, false)) == null) {
                    addresses = from;
                }
                sv.put("type", Integer.valueOf(type));
                sv.put("status", Integer.valueOf(status));
                sv.put("date_sent", Long.valueOf(sent));
                sv.put("body", body);
                sv.put("address", from);
                sv.put("read", Integer.valueOf(read));
                if (isInsertingMiuiMms) {
                    sv.put(SmsImportActivity.getLocalDBLockedKey(), Integer.valueOf(lock));
                    sv.put(getDateColumnName(), Long.valueOf(date));
                } else {
                    sv.put("locked", Integer.valueOf(lock));
                    sv.put("date", Long.valueOf(date));
                }
                // The app-side mx_status and block_type columns are copied only when the cloud
                // service is present.
                if (CommonUtils.hasCloudService(MmsApp.getApplication())) {
                    sv.put("mx_status", Integer.valueOf(c.getInt(c.getColumnIndex("mx_status"))));
                    sv.put("block_type", Integer.valueOf(c.getInt(c.getColumnIndex("block_type"))));
                }
                // Going into the system provider, thread_id is recomputed from the recipients of
                // the source thread; if there are none or the lookup is not positive, thread_id is
                // left out.
                if (isInsertingMiuiMms) {
                    HashSet<String> threadIds = MmsImportToLocalUtils.getThreadRecipients(context, threadId);
                    if (threadIds != null && threadIds.size() > 0) {
                        long tid = MmsImportToLocalUtils.getThreadId(context, threadIds);
                        if (tid > 0) {
                            sv.put("thread_id", Long.valueOf(tid));
                        }
                    }
                } else {
                    // Rows written to the app provider carry the address list and
                    // disable_merge_local_key set to true.
                    sv.put("addresses", addresses);
                    sv.put("disable_merge_local_key", Boolean.valueOf(true));
                }
                Uri uri = resolver.insert(getSmsUri(!isInsertingMiuiMms), sv);
                // When local sync is off, the source row is marked read here, after the insert.
                // When it is on, the row was already marked above, and this step refreshes the
                // unread indicator and, if MessageUtils allows it for the sender, shows the popup
                // and the voice report for slotId.
                if (isEnablePopupNewMmsActivity && read != 1) {
                    if (!isLocalSyncEnabled()) {
                        long id = c.getLong(c.getColumnIndex("_id"));
                        Log.i("LocalSyncer.XXLL", " makeLocalSmsReaded : id = " + id);
                        ContentValues value = new ContentValues();
                        value.put("read", Integer.valueOf(1));
                        resolver.update(getSmsUri(false), value, "_id = ?", new String[]{id + ""});
                    }
                    if (isLocalSyncEnabled()) {
                        MessagingNotification.blockingUpdateNewMessageIndicator(context, true, false);
                        if (MessageUtils.shouldStartNewMessagePopupActivity(context, from)) {
                            startNewMessagePopup(context, from, body, slotId, uri);
                            VoiceReportUtils.voiceReport(context, from, body, slotId);
                        }
                    }
                }
            }
        }
    }

    /** Pops up the new SMS at uri, unless a call is going on. */
    public static void startNewMessagePopup(Context context, String from, String body, int slotId, Uri uri) {
        // The intent carries the sender, the body and the slot as extras, and the inserted row's
        // uri as data.
        if (SmsReceiverService.canNewMessagePopupActiviyShow(context)) {
            Intent msgIntent = new Intent(context, NewMessagePopupActivity.class);
            msgIntent.putExtra("mxType", "sms");
            msgIntent.putExtra("from", from);
            msgIntent.putExtra("body", body);
            msgIntent.putExtra("slotId", slotId);
            msgIntent.setData(uri);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // activity. SINGLE_TOP with CLEAR_TOP reuses an open popup instead of stacking
            // another.
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(msgIntent);
        }
    }

    public static boolean isLocalSyncEnabled() {
        // True only for Coolpad devices below API 19 or for M35-series devices on KitKat or later.
        return (Build.VERSION.SDK_INT < 19 && DeviceQuirks.isCoolpad()) || (KitKatCompat.isKitKatOrLater() && DeviceQuirks.isM35Series());
    }

    /**
     * Counts every row of the target provider; a null cursor counts as empty.
     */
    public static boolean isSmsTableEmpty(Context context, boolean isInsertingMiuiMms) {
        boolean isEmpty = true;
        Cursor c = context.getContentResolver().query(getSmsUri(!isInsertingMiuiMms), null, null, null, null);
        if (c != null) {
            if (c.getCount() != 0) {
                isEmpty = false;
            }
            c.close();
        }
        return isEmpty;
    }

    /**
     * Searches the target provider by address, body and inbox/non-inbox type. A blocked search
     * also keeps only block types 2, 5, 6 and 7 and adds blocked_flag=2 to the uri. For example,
     * an incoming date of 1000000 matches a stored 1004999 (difference 4999) but not 1005000.
     */
    public static boolean isDuplicateSms(Context context, String body, long date, String address, boolean isInbox, boolean isInsertingMiuiMms, boolean isBlockedSms) {
        ContentResolver resolver = context.getContentResolver();
        String dateColumn = "date";
        // When writing into the system provider, its date lives in getDateColumnName's column.
        if (isInsertingMiuiMms) {
            dateColumn = getDateColumnName();
        }
        String where = SelectionUtils.concatenateWhere("address = ?", "body = ?");
        if (isInbox) {
            where = SelectionUtils.concatenateWhere(where, "type == 1");
        } else {
            where = SelectionUtils.concatenateWhere(where, "type <> 1");
        }
        if (isBlockedSms) {
            where = SelectionUtils.concatenateWhere(where, "block_type IN ( 2 , 5 , 7 , 6 ) ");
        }
        Uri uri = getSmsUri(!isInsertingMiuiMms);
        if (isBlockedSms) {
            uri = uri.buildUpon().appendQueryParameter("blocked_flag", "2").build();
        }
        Cursor c = resolver.query(uri, new String[]{"_id", dateColumn}, where, new String[]{address, body}, null);
        boolean isExist = false;
        if (c != null) {
            // With no rows both count branches are skipped and the result stays false; with
            // several rows the loop starts from the first one.
            c.moveToFirst();
            if (c.getCount() == 1) {
                long localDate = c.getLong(c.getColumnIndex(dateColumn));
                if (Math.abs(localDate - date) < 5000) {
                    isExist = true;
                }
            } else if (c.getCount() > 1) {
                do {
                    long localDate = c.getLong(c.getColumnIndex(dateColumn));
                    if (Math.abs(localDate - date) < 5000) {
                        isExist = true;
                        break;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return isExist;
    }

    public static boolean isDuplicateSms(Context context, String body, long date, String address, boolean isInbox, boolean isInsertingMiuiMms) {
        return isDuplicateSms(context, body, date, address, isInbox, isInsertingMiuiMms, false);
    }

    /**
     * Pushes system SMS, except type 4, into the app provider, using a saved row count to skip the
     * walk when nothing changed. The default count of -1 makes the first call always walk. When
     * the counts are equal, only the unread merge task is scheduled, and only on local-sync
     * devices.
     */
    public static void mergeSms(Context context, ContentResolver resolver) {
        long startTime = System.currentTimeMillis();
        String orderBy = getDateColumnName();

        Cursor localSmsCursor = null;
        Cursor miuiSmsCursor = null;
        try {
            try {
                localSmsCursor = resolver.query(Uri.parse("content://sms"), null, " type <> 4 ", null, orderBy + " DESC");
                int currentLocalSmsCount = localSmsCursor.getCount();
                int savedLocalSmsCount = MmsPreferenceManager.getMmsSharedPreferences(context).getInt("local_sms_count_pref", -1);
                Log.i("LocalSyncer.XXLL", "mergeSms    currentLocalCount =" + currentLocalSmsCount + "      savedLocalSmsCount =" + savedLocalSmsCount);
                if (currentLocalSmsCount != savedLocalSmsCount) {
                    // The app side is sorted by date DESC and the system side by getDateColumnName
                    // DESC, so both cursors fall in step for the merge walk below.
                    miuiSmsCursor = resolver.query(com.xiaomi.mms.providers.SmsProviderContract.CONTENT_URI, null, " type <> 4 ", null, "date DESC");
                    // Both cursors are sorted by date descending; local messages missing from the other table get imported
                    if (localSmsCursor != null && miuiSmsCursor != null && localSmsCursor.moveToFirst()) {
                        // Each pass moves at least one cursor, so the loop ends. For system dates
                        // 30, 20, 10 and app dates 30, 10: 30=30 moves both, 20>10 imports 20,
                        // 10=10 moves both. Dates are compared exactly, and rows that exist only
                        // in the app provider are stepped past without any action.
                        miuiSmsCursor.moveToFirst();
                        while (true) {
                            if (localSmsCursor.isAfterLast() && miuiSmsCursor.isAfterLast()) {
                                break;
                            }
                            long localDate;
                            if (localSmsCursor.isAfterLast()) {
                                localDate = 0;
                            } else {
                                localDate = localSmsCursor.getLong(localSmsCursor.getColumnIndex(orderBy));
                            }
                            long miuiDate;
                            if (miuiSmsCursor.isAfterLast()) {
                                miuiDate = 0;
                            } else {
                                miuiDate = miuiSmsCursor.getLong(miuiSmsCursor.getColumnIndex("date"));
                            }
                            if (miuiSmsCursor.isAfterLast()) {
                                if (!localSmsCursor.isAfterLast()) {
                                    Log.i("LocalSyncer.XXLL", "mergeSms  importSmsMessage...   localDate = " + localDate);
                                    // isEmpty false keeps the per-row duplicate check, and the
                                    // popup flag lets unread imports notify.
                                    importSmsMessage(localSmsCursor, false, context, false, true);
                                    localSmsCursor.moveToNext();
                                }
                            } else  if (localSmsCursor.isAfterLast()) {
                                if (!miuiSmsCursor.isAfterLast()) {
                                    miuiSmsCursor.moveToNext();
                                }
                            } else  if (localDate == miuiDate) {
                                localSmsCursor.moveToNext();
                                miuiSmsCursor.moveToNext();
                            } else if (localDate > miuiDate) {
                                Log.v("LocalSyncer.XXLL", "find missed msg");
                                Log.i("LocalSyncer.XXLL", "mergeSms  importSmsMessage...   localDate = " + localDate);
                                importSmsMessage(localSmsCursor, false, context, false, true);
                                localSmsCursor.moveToNext();
                            } else if (localDate < miuiDate) {
                                miuiSmsCursor.moveToNext();
                            }
                        }
                    }
                    // The count is saved only after a full walk, so a walk cut short by an
                    // exception runs again on the next call.
                    MmsPreferenceManager.getMmsSharedPreferences(context).edit().putInt("local_sms_count_pref", currentLocalSmsCount).apply();
                } else {
                    Log.i("LocalSyncer.XXLL", "mergeSms    currentLocalCount == savedLocalSmsCount");
                    if (isLocalSyncEnabled()) {
                        if (localSmsCursor != null && localSmsCursor.moveToFirst() && localSmsCursor.getCount() > 0) {
                            Log.i("LocalSyncer.XXLL", "mergeSms    read =" + localSmsCursor.getInt(localSmsCursor.getColumnIndex("read")));
                        }
                        // Unread handling is passed to UnreadSmsMergeTask through TaskScheduler;
                        // the return below also skips the timing log.
                        TaskScheduler.schedule(new UnreadSmsMergeTask(resolver, orderBy, context), 500, 1);
                    }
                    return;
                }
            } catch (IllegalStateException ex) {
                Log.i("LocalSyncer.XXLL", "mergeSms has exception", ex);
                if (isLocalSyncEnabled()) {
                    Log.i("LocalSyncer.XXLL", "mergeSms    mergeSms has exception.   try query unread sms again...");
                    // If the walk throws IllegalStateException on a local-sync device, every
                    // unread system SMS is imported as a fallback, still with the duplicate check.
                    // A failure on one row ends this loop and is logged.
                    Cursor cursor = resolver.query(Uri.parse("content://sms"), null, "read = 0", null, orderBy + " DESC");
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    importSmsMessage(cursor, false, context, false, true);
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception ex1) {
                            Log.i("LocalSyncer.XXLL", "mergeSms has exception", ex1);
                        } finally {
                            IoUtils.closeQuietly(cursor);
                        }
                    }
                }
            } finally {
                // The nested finally blocks close both cursors on every path, including the early
                // return and the exception path.
                IoUtils.closeQuietly(miuiSmsCursor);
            }
        } finally {
            IoUtils.closeQuietly(localSmsCursor);
        }
        Log.i("LocalSyncer.XXLL", "mergeSms use time = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Names the date column of the system provider: association_id on M35-series devices and date
     * everywhere else.
     */
    public static String getDateColumnName() {
        return DeviceQuirks.isM35Series() ? "association_id" : "date";
    }

}
