package com.xiaomi.mms.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.ui.SmsImportActivity;
import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.mms.providers.MmsProvider;
import com.xiaomi.mms.providers.SelectionUtils;
import com.xiaomi.mms.utils.log.LogHelper;
import app.util.DeviceQuirks;
import app.util.IoUtils;
import app.util.MessageInfo;
import app.util.MmsMessages;
import ixtavex.android.provider.MessageContract;
import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.telephony.PhoneNumberUtils2;
import mifx.miui.util.CommonUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class LocalSyncer {
    /**
     * Runs only while the preference mms_local_sync_msg_state is 0, and sets it to 1 after the
     * walk. This happens even when the source query returns null or no rows, so later calls do
     * nothing.
     */
    public static void importAllMessages(Context context, ContentResolver resolver, boolean toMmsProvider) {
        if (MmsPreferenceManager.getMmsSharedPreferences(context).getInt("mms_local_sync_msg_state", 0) == 0) {
            // Emptiness is measured once before the walk, so rows inserted during this loop do not
            // turn duplicate checks back on. With an empty target, every source row is inserted.
            boolean targetEmpty = isTargetEmpty(context, toMmsProvider);
            Cursor mmsCursor = resolver.query(getMmsUri(toMmsProvider), null, null, null, null);
            if (mmsCursor != null && mmsCursor.moveToFirst()) {
                do {
                    importMessageFromCursor(mmsCursor, targetEmpty, context, toMmsProvider);
                } while (mmsCursor.moveToNext());
            }
            MmsPreferenceManager.getMmsSharedPreferences(context).edit().putInt("mms_local_sync_msg_state", 1).apply();
            if (mmsCursor != null) {
                mmsCursor.close();
            }
        }
    }

    /**
     * Imports one message by its source _id. When reading from the MmsProvider authority, only
     * rows with mx_type 0 match. An unknown id or a null cursor imports nothing.
     */
    public static void importMessageById(String messageId, Context context, boolean targetIsMms) {
        Cursor cursor = context.getContentResolver().query(getMmsUri(targetIsMms), null,
                targetIsMms ? "_id = ? AND mx_type = 0" : "_id = ?", new String[]{messageId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            importMessageFromCursor(cursor, isTargetEmpty(context, targetIsMms), context, targetIsMms);
        }
        IoUtils.closeCursor(cursor);
    }

    /**
     * Same as importMessageRecord with fromBackgroundTask false, so the new message id is taken
     * from the first path segment of the insert URI.
     */
    public static void importMessageFromCursor(Cursor cursor, boolean targetIsEmpty, Context context, boolean importToMmsProvider) {
        importMessageRecord(cursor, targetIsEmpty, context, importToMmsProvider, false);
    }

    /**
     * Builds a ContentValues row from the cursor's current position, inserts it into the target
     * for the chosen direction, then copies its parts. The cursor must hold the source columns
     * read below, and its position is not moved. The locked flag and the date use different column
     * names in the two stores, so each is read under one name and written under the other.
     */
    public static void importMessageRecord(Cursor cursor, boolean targetIsEmpty, Context context, boolean importToMmsProvider, boolean fromBackgroundTask) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        int messageType = cursor.getInt(cursor.getColumnIndex("msg_box"));
        int smsType = cursor.getInt(cursor.getColumnIndex("m_type"));
        long dateSent = cursor.getLong(cursor.getColumnIndex("date_sent"));
        int size = cursor.getInt(cursor.getColumnIndex("m_size"));
        String subject = cursor.getString(cursor.getColumnIndex("sub"));
        int isRead = cursor.getInt(cursor.getColumnIndex("read"));
        int isLocked = 0;
        long date = 0;
        if (importToMmsProvider) {
            isLocked = cursor.getInt(cursor.getColumnIndex("locked"));
            date = cursor.getLong(cursor.getColumnIndex("date"));
        } else {
            // In this direction the locked value comes through SmsImportActivity rather than a
            // plain column read.
            isLocked = SmsImportActivity.getLocalDBLockedValue(cursor);
            date = cursor.getLong(cursor.getColumnIndex(LocalSmsSyncer.getDateColumnName()));
        }
        String status = cursor.getString(cursor.getColumnIndex("ct_t"));
        String type = cursor.getString(cursor.getColumnIndex("ct_l"));
        String old_id = cursor.getString(cursor.getColumnIndex("_id"));
        String expiry = cursor.getString(cursor.getColumnIndex("exp"));
        // Stays 0 on single-SIM devices or when the SIM column is absent. On Coolpad it is later
        // written to network_type.
        int simId = 0;
        // Reused: it first holds the sender's SIM tag column name, and later the recipient names
        // from LocalMergeUtils.
        String senderCloudId;
        if (DualSimModels.supportDualSimCards()) {
            if (importToMmsProvider) {
                if (cursor.getColumnIndex("sim_id") != -1) {
                    simId = cursor.getInt(cursor.getColumnIndex("sim_id"));
                    // The raw source sim_id is mapped through getSlotForContext before being
                    // stored under the sender's tag column.
                    simId = MsimMiuiUtils.getInstance().getSlotForContext(context, simId);
                    // Coolpad targets get 0 in the tag column; the mapped slot goes to
                    // network_type after filtering instead.
                    if (DeviceQuirks.isCoolpad()) {
                        values.put(SmsSenderFactory.getSmsSender(context).getSmsTag(), Integer.valueOf(0));
                    } else {
                        values.put(SmsSenderFactory.getSmsSender(context).getSmsTag(), Integer.valueOf(simId));
                    }
                } else {
                    LogHelper.verbose("LocalSyncer", "Miui DB tables doesn't exist column sim_id");
                }
            } else {
                // In this direction the SIM value is read from the tag column and written to
                // sim_id after passing through getSimSlotForContext.
                senderCloudId = SmsSenderFactory.getSmsSender(context).getSmsTag();
                if (cursor.getColumnIndex(senderCloudId) != -1) {
                    simId = cursor.getInt(cursor.getColumnIndex(senderCloudId));
                    values.put("sim_id", Integer.valueOf(MsimMiuiUtils.getInstance().getSimSlotForContext(context, simId)));
                } else {
                    LogHelper.error("LocalSyncer", " give column doesn't exist : column name = " + senderCloudId);
                }
            }
        }
        // Only the date, the message type and whether a subject exists are passed to
        // existsWithFlags to decide whether the message is already present.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.date = date;
        messageInfo.messageType = smsType;
        messageInfo.hasSubject = !TextUtils.isEmpty(subject);
        // An empty target takes every message; otherwise messages already present are skipped
        if (targetIsEmpty || !MmsMessages.existsWithFlags(context, messageInfo, importToMmsProvider, fromBackgroundTask)) {
            long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            // Addresses come from the source's addr rows whose type matches the one
            // MmsProvider.getAddressType gives for this message type.
            String addresses = getAddressesForMessage(resolver, old_id,
                    importToMmsProvider, MmsProvider.getAddressType(smsType));
            // When reading from the MmsProvider authority with a thread id above 0, non-null
            // recipient names from LocalMergeUtils replace the addr-derived list.
            if (importToMmsProvider && threadId > 0) {
                senderCloudId = LocalMergeUtils.getRecipientNames(resolver, threadId, true);
                if (senderCloudId != null) {
                    addresses = senderCloudId;
                }
            }
            values.put("msg_box", Integer.valueOf(messageType));
            values.put("m_type", Integer.valueOf(smsType));
            values.put("date_sent", Long.valueOf(dateSent));
            values.put("m_size", Integer.valueOf(size));
            values.put("exp", expiry);
            values.put("ct_l", type);
            values.put("read", Integer.valueOf(isRead));
            if (importToMmsProvider) {
                values.put(SmsImportActivity.getLocalDBLockedKey(), Integer.valueOf(isLocked));
                values.put(LocalSmsSyncer.getDateColumnName(), Long.valueOf(date));
            } else {
                values.put("locked", Integer.valueOf(isLocked));
                values.put("date", Long.valueOf(date));
            }
            values.put("ct_t", status);
            // mx_status and block_type are copied only when cloud service is present, and the
            // cursor must then have those columns.
            if (CommonUtils.hasCloudService(MmsApp.getApplication())) {
                values.put("mx_status", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("mx_status"))));
                values.put("block_type", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("block_type"))));
            }
            // An empty or null subject is stored as an empty string with a null sub_cs.
            if (TextUtils.isEmpty(subject)) {
                values.put("sub", "");
                values.put("sub_cs", (Integer) null);
            } else {
                if (importToMmsProvider) {
                    subject = MmsImportToLocalUtils.encodeString(subject);
                } else {
                    subject = MmsImportToLocalUtils.decodeString(subject);
                }
                values.put("sub", subject);
                values.put("sub_cs", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("sub_cs"))));
            }
            if (importToMmsProvider) {
                // MIUI targets take the address list directly. Other targets get a thread_id
                // resolved from the old thread's recipient set; it stays unset when there are no
                // recipients or the resolved id is 0 or less.
                if (MmsApp.isMiuiROM()) {
                    values.put("addresses", addresses);
                } else {
                    HashSet<String> addressSet = MmsImportToLocalUtils.getThreadRecipients(context, threadId);
                    if (addressSet != null && addressSet.size() > 0) {
                        long newThreadId = MmsImportToLocalUtils.getThreadId(context, addressSet);
                        if (newThreadId > 0) {
                            values.put("thread_id", Long.valueOf(newThreadId));
                        }
                    }
                }
            } else {
                values.put("disable_merge_local_key", Boolean.valueOf(true));
                values.put("addresses", addresses);
            }
            if (importToMmsProvider) {
                // Values pass through MmsDatabaseInfoManager before insert. network_type is added
                // after this step, so the filter never sees it.
                values = MmsDatabaseInfoManager.INSTANCE.filterRawValuesIfNeeded(context, values, true);
                if (DeviceQuirks.isCoolpad()) {
                    if (DualSimModels.supportDualSimCards()) {
                        values.put("network_type", Integer.valueOf(simId));
                    }
                }
            }
            // A null URI means the insert failed: it is only logged, and no parts are copied.
            Uri newMmsUri = resolver.insert(getMmsUri(!importToMmsProvider), values);
            if (newMmsUri != null) {
                importMessageParts(context, resolver, old_id, fromBackgroundTask ? (String) newMmsUri.getPathSegments().get(1) : (String) newMmsUri.getPathSegments().get(0), importToMmsProvider);
            } else {
                Log.i("LocalSyncer", "importMmsPdu   error   newMmsUri = " + newMmsUri);
            }
        }
    }

    public static Uri getMmsUri(boolean isMms) {
        return Uri.parse(isMms ? "content://com.xiaomi.mms.providers.MmsProvider" : "content://mms");
    }

    /**
     * Copies every part row of oldMmsId from the source into newMmsId in the target with one
     * applyBatch, then streams binary part data separately. partIdList holds one entry per
     * operation in the same order, so index i of the batch results matches index i of the list.
     * Each entry is null for inline text or SMIL parts and the source part _id otherwise.
     */
    private static void importMessageParts(Context context, ContentResolver resolver, String oldMmsId, String newMmsId, boolean importToMmsProvider) {
        InputStream inputStream;
        OutputStream outputStream;
        Cursor cursor = resolver.query(getMmsUri(importToMmsProvider).buildUpon().appendPath(oldMmsId).appendPath("part").build(), null, null, null, null);
        ArrayList<ContentProviderOperation> operations = new ArrayList();
        ArrayList<Integer> partIdList = new ArrayList();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                String contentType = cursor.getString(cursor.getColumnIndex("ct"));
                values.put("mid", newMmsId);
                values.put("seq", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seq"))));
                values.put("ct", contentType);
                values.put("cid", cursor.getString(cursor.getColumnIndex("cid")));
                values.put("cl", cursor.getString(cursor.getColumnIndex("cl")));
                // text/plain parts get a fixed chset of 106 instead of the source value.
                if (contentType.equals("text/plain")) {
                    values.put("chset", Integer.valueOf(106));
                }
                // Text parts carry their content inline; other parts are copied as streams after the batch insert
                if (contentType.equals("text/plain") || contentType.equals("application/smil")) {
                    values.put("text", cursor.getString(cursor.getColumnIndex("text")));
                    partIdList.add(null);
                } else {
                    partIdList.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                }
                if (!importToMmsProvider) {
                    values.put("disable_merge_local_key", Boolean.valueOf(true));
                }
                operations.add(ContentProviderOperation.newInsert(getMmsUri(!importToMmsProvider).buildUpon().appendPath(newMmsId).appendPath("part").build()).withValues(values).build());
            } while (cursor.moveToNext());
            try {
                // The batch goes to the target store's authority. On RemoteException or
                // OperationApplicationException the error is logged and no part data is copied,
                // while the already inserted message row stays.
                ContentProviderResult[] results = resolver.applyBatch(importToMmsProvider ? "mms" : "com.xiaomi.mms.providers.MmsProvider", operations);
                operations.clear();
                // Each part with a non-null list entry has its data copied from the source
                // .../part/<id> into the part URI returned by the batch.
                for (int i = 0; i < results.length; i++) {
                    if (partIdList.get(i) != null) {
                        InputStream is = null;
                        outputStream = null;
                        try {
                            outputStream = context.getContentResolver().openOutputStream(results[i].uri);
                            is = context.getContentResolver().openInputStream(Uri.parse(getMmsUri(importToMmsProvider).toString() + "/part/" + partIdList.get(i)));
                            // Data moves in 256-byte chunks until read returns -1.
                            byte[] buffer = new byte[256];
                            while (true) {
                                int len = is.read(buffer);
                                if (len == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, len);
                            }
                            IoUtils.closeQuietly(outputStream);
                            IoUtils.closeQuietly(is);
                        } catch (FileNotFoundException e2) {
                            inputStream = is;
                            try {
                                LogHelper.error("LocalSyncer", e2.getMessage());
                                IoUtils.closeQuietly(outputStream);
                                IoUtils.closeQuietly(inputStream);
                            } catch (Throwable th2) {
                                IoUtils.closeQuietly(outputStream);
                                IoUtils.closeQuietly(inputStream);
                                throw th2;
                            }
                        } catch (IOException e3) {
                            inputStream = is;
                            try {
                                LogHelper.error("LocalSyncer", e3.getMessage());
                                IoUtils.closeQuietly(outputStream);
                                IoUtils.closeQuietly(inputStream);
                            } catch (Throwable th4) {
                                IoUtils.closeQuietly(outputStream);
                                IoUtils.closeQuietly(inputStream);
                                throw th4;
                            }
                        } catch (Throwable th3) {
                            // Any other throwable closes both streams and propagates out of the
                            // method, so the remaining parts are not copied.
                            inputStream = is;
                            IoUtils.closeQuietly(outputStream);
                            IoUtils.closeQuietly(inputStream);
                            throw th3;
                        }
                    }
                }
            } catch (RemoteException e4) {
                LogHelper.error("LocalSyncer", e4.getMessage());
            } catch (OperationApplicationException e5) {
                LogHelper.error("LocalSyncer", e5.getMessage());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns a comma-joined list of the message's addresses of the given type, read from
     * <uri>/<id>/addr in the store chosen by isMms. Null addresses and insert-address-token
     * placeholders are skipped. Duplicates are detected by normalized number, but the first
     * space-stripped form is what gets written: "138 0000" followed by "1380000" both strip to
     * "1380000", so only one copy appears. No matches or a null cursor give an empty string.
     */
    public static String getAddressesForMessage(ContentResolver resolver, String id, boolean isMms, int toRecipientType) {
        Cursor addrCursor = resolver.query(getMmsUri(isMms).buildUpon().appendPath(id).appendPath("addr").build(), null, null, null, null);
        StringBuilder addresses = new StringBuilder();
        HashSet<String> dedupAddresses = new HashSet();
        if (addrCursor != null && addrCursor.moveToFirst()) {
            do {
                String address = addrCursor.getString(addrCursor.getColumnIndex("address"));
                int type = addrCursor.getInt(addrCursor.getColumnIndex("type"));
                if (!(address == null || address.equals("insert-address-token") || type != toRecipientType)) {
                    String formatAddress = SelectionUtils.removeSpaceForAddress(address);
                    String name = PhoneNumberUtils2.normalizeNumber(formatAddress);
                    if (!dedupAddresses.contains(name)) {
                        dedupAddresses.add(name);
                        if (addresses.length() != 0) {
                            addresses.append(",").append(formatAddress);
                        } else {
                            addresses.append(formatAddress);
                        }
                    }
                }
            } while (addrCursor.moveToNext());
        }
        if (addrCursor != null) {
            addrCursor.close();
        }
        return addresses.toString();
    }

    /**
     * Queries the target (the store opposite targetIsMms) with no selection. Returns true when it
     * has no rows or the query returns null.
     */
    private static boolean isTargetEmpty(Context context, boolean targetIsMms) {
        boolean isTargetEmpty = true;
        Cursor cursor = context.getContentResolver().query(getMmsUri(!targetIsMms), null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                isTargetEmpty = false;
            }
            cursor.close();
        }
        return isTargetEmpty;
    }

    // Walks both date-sorted cursors together and imports MMS messages missing from the local store
    public static void mergeMissedMessages(Context context, ContentResolver resolver) {
        String dateColumn = LocalSmsSyncer.getDateColumnName();
        Cursor mmsCursor = resolver.query(Uri.parse("content://mms"), null, null, null, dateColumn + " DESC");
        Cursor smsCursor = resolver.query(MessageContract.CONTENT_URI, null, null, null, "date DESC");
        long mmsDate;
        long smsDate;
        if ((mmsCursor != null) && (smsCursor != null) && mmsCursor.moveToFirst()) {
            smsCursor.moveToFirst();
            while (true) {
                if (!(mmsCursor.isAfterLast() && smsCursor.isAfterLast())) {
                    if (mmsCursor.isAfterLast()) {
                        mmsDate = 0;
                    } else {
                        mmsDate = mmsCursor.getLong(mmsCursor.getColumnIndex(dateColumn));
                    }
                    if (smsCursor.isAfterLast()) {
                        smsDate = 0;
                    } else {
                        smsDate = smsCursor.getLong(smsCursor.getColumnIndex("date"));
                    }
                    // Trace with MMS dates 300, 200, 100 and stored dates 300, 150. 300 matches,
                    // so both advance. 200 > 150, so 200 is imported. 100 < 150, so the stored
                    // cursor advances and is then exhausted, and 100 is imported.
                    if (smsCursor.isAfterLast() && !mmsCursor.isAfterLast()) {
                        // Imports pass targetIsEmpty false, so existsWithFlags still checks each
                        // message.
                        importMessageFromCursor(mmsCursor, false, context, false);
                        mmsCursor.moveToNext();
                    } else if (mmsCursor.isAfterLast() && !smsCursor.isAfterLast()) {
                        smsCursor.moveToNext();
                    } else if (mmsDate == smsDate) {
                        mmsCursor.moveToNext();
                        smsCursor.moveToNext();
                    } else if (mmsDate > smsDate) {
                        Log.v("LocalSyncer", "find missed msg, date: " + mmsDate + ", subject" + mmsCursor.getString(mmsCursor.getColumnIndex("sub")));
                        importMessageFromCursor(mmsCursor, false, context, false);
                        mmsCursor.moveToNext();
                    } else if (mmsDate < smsDate) {
                        smsCursor.moveToNext();
                    }
                } else {
                    break;
                }
            }
        }
        IoUtils.closeCursor(smsCursor);
        IoUtils.closeCursor(mmsCursor);
    }

    public static void importNonNotificationMessages(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String dateColumn = LocalSmsSyncer.getDateColumnName();
        Cursor cursor = resolver.query(Uri.parse("content://mms"), null, null, null, dateColumn + " DESC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // 130 is the notification indication type
                        if (cursor.getInt(cursor.getColumnIndex("m_type")) != 130) {
                            importMessageFromCursor(cursor, false, context, false);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                // The cursor is closed on failure before rethrowing, and closed again on the
                // normal path below.
                IoUtils.closeCursor(cursor);
                throw th;
            }
        }
        IoUtils.closeCursor(cursor);
    }
}
