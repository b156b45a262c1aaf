/*
 * Synchronises MMS rows between the local message provider and a cloud service in both directions.
 * Upload first marks eligible rows with sync_state 1. It then repeatedly takes the five newest
 * marked rows and turns each into a JSON request, uploading the PDU body to rich-media storage
 * first when a fileId is needed. It posts the batch and writes the server's per-item answers back
 * to the same rows. Download pages through rows flagged need_download, fetches each body by its
 * fileId, applies store and download operations in groups, then clears the flag and asks a service
 * to build previews. isUploadable must run just before buildMessageRequest for the same row,
 * because it leaves mPendingErrType behind for that row.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import ixtavex.android.provider.MessageContract;

import com.google.android.mms.pdu.EncodedStringValue;
import com.android.mms.pdu.MiuiPduPersister;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.mms.utils.MmsImportToLocalUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import mifx.miui.net.CloudCoder;
import mifx.miui.net.exception.FileTooLargeException;
import mifx.miui.net.exception.MiCloudParameterError;
import mifx.miui.net.exception.MiCloudRichMediaServerException;
import mifx.miui.util.CommonUtils;
import mifx.miui.util.MmsPduUtils;

import miui.net.micloudrichmedia.MiCloudRichMediaManager;
import miui.net.micloudrichmedia.UploadData;
import miui.net.micloudrichmedia.UploadResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state across calls on one instance: mInvalidBindIds records which messages already got
 * error 32004, mPendingErrType carries a per-row value from isUploadable to buildMessageRequest,
 * and mMediaManager is created once and reused by upload and download.
 */
public class MmsCloudSync {
    /**
     * The column order here fixes the cursor indexes below. Columns 10 (st) and 21 (block_type)
     * are fetched but have no index constant, and nothing in this class reads them from the
     * cursor.
     */
    private static final String[] MMS_PROJECTION = new String[] {
            "_id", //0
            "source", //1
            "bind_id", //2
            "marker", //3
            "m_type", //4
            "date", //5
            "date_ms_part", //6
            "date_sent", //7
            "sub", //8
            "sub_cs", //9
            "st", //10
            "thread_id", //11
            "deleted", //12
            "read", //13
            "locked", //14
            "file_id", //15
            "mx_status", //16
            "timed", //17
            "account", //18
            "msg_box", //19
            "sim_id", //20
            "block_type", //21
            "mx_type", //22
            "mx_extension" //23
    };

    /**
     * Projection for the download pass. Its cursor is read by position: 0 for the row id and 1 for
     * the fileId.
     */
    private static final String[] FILE_ID_PROJECTION = new String[] {
            "_id",
            "file_id",
    };

    /**
     * Each index must equal the position of its column in MMS_PROJECTION, so adding or reordering
     * columns there means changing these constants too.
     */
    private static final int MMS_ID_INDEX = 0;
    private static final int MMS_SOURCE_INDEX = 1;
    private static final int MMS_BIND_ID_INDEX = 2;
    private static final int MMS_MARKER_INDEX = 3;
    private static final int MMS_TYPE_INDEX = 4;
    private static final int MMS_DATE_INDEX = 5;
    private static final int MMS_DATE_MS_PART_INDEX = 6;
    private static final int MMS_DATE_SENT_INDEX = 7;
    private static final int MMS_SUBJECT_INDEX = 8;
    private static final int MMS_SUBJECT_CS_INDEX = 9;
    private static final int MMS_THREAD_ID_INDEX = 11;
    private static final int MMS_DELETED_INDEX = 12;
    private static final int MMS_READ_INDEX = 13;
    private static final int MMS_LOCKED_INDEX = 14;
    private static final int MMS_FILE_ID_INDEX = 15;
    private static final int MMS_MX_STATUS_INDEX = 16;
    private static final int MMS_TIMED_INDEX = 17;
    private static final int MMS_ACCOUNT_INDEX = 18;
    private static final int MMS_BOX_INDEX = 19;
    private static final int MMS_SIM_ID_INDEX = 20;
    private static final int MMS_MX_TYPE_INDEX = 22;
    private static final int MMS_MX_EXTENSION_INDEX = 23;

    /**
     * Caps how many requests buildUploadJson puts into one batch. The upload query itself returns
     * at most five rows, so a batch built from uploadDirtyMessages holds five requests or fewer.
     */
    private static final int PROCESS_OPERATION_COUNT = 10;

    /**
     * Threshold on a pending row's err_type. A msg_box 4 row is uploaded only when its err_type is
     * at least this value, and it is then sent with status 1. toContentValues writes this same
     * value as error_type for a downloaded failed message.
     */
    private static final int ERR_TYPE_PENDING_MAX = 10;
    /**
     * Sentinel left in mPendingErrType when no pending lookup has run for the row, or when the
     * pending query returned no cursor.
     */
    private static final int ERR_TYPE_PENDING = -1;

    private final ContentResolver mResolver;
    private final Context mContext;
    private final Account mAccount;
    private final ExtendedAuthToken mAuthToken;
    private final SyncResult mSyncResult;
    private final boolean mWifiOnly;
    private final long mDefaultBindId;
    private final int mSimId;
    /**
     * Holds message ids, not bind ids, that already got error 32004 during this instance's life. A
     * second 32004 for the same id marks the row as an error instead of resetting it again.
     */
    private final HashSet<Long> mInvalidBindIds = new HashSet<Long>();
    /**
     * Holds the err_type for the row most recently checked by isUploadable. buildMessageRequest
     * reads it for that same row, so no other row may be checked between the two calls.
     */
    private long mPendingErrType = -1;
    /**
     * Created on first use by obtainFileId or downloadAndStore, then reused.
     */
    private MiCloudRichMediaManager mMediaManager;

    /**
     * simId names the SIM whose rows are left out of both upload statements and skipped in
     * buildUploadJson. defaultBindId is used when no bind id can be found for a row's SIM.
     */
    public MmsCloudSync(Context context, ContentResolver resolver, long defaultBindId, int simId,
            Account account, ExtendedAuthToken authToken,
            SyncResult syncResult, boolean wifiOnly) {
        mContext = context;
        mResolver = resolver;
        mDefaultBindId = defaultBindId;
        mSimId = simId;
        mAccount = account;
        mAuthToken = authToken;
        mSyncResult = syncResult;
        mWifiOnly = wifiOnly;
    }

    /**
     * Returns true when no marked rows remain or when a batch yields nothing to send. Returns
     * false on interruption, a database or batch-write failure, an empty or unparsable response,
     * or a rejected batch. The loop makes progress only because buildUploadJson and
     * applyServerResult move handled rows out of sync_state 1; a row left at 1 comes back in the
     * next query. MiCloudRichMediaServerException from a body upload propagates to the caller.
     */
    public boolean uploadDirtyMessages() throws MiCloudRichMediaServerException {
        if (CommonConfig.verbose) {
            MmsLog.verbose("Start uploading...");
        }

        ContentValues values = new ContentValues(1);
        values.put("sync_state", 1);
        // Marking happens once per call. Only rows at sync_state 0 before this point join the
        // upload, so a row that applyServerResult later resets to 0 waits for the next call. Rows
        // with block_type above 1 and rows on the configured SIM are never marked.
        mResolver.update(MmsSmsUris.MMS_URI, values, "sim_id!=" + mSimId + " AND block_type<=1 AND sync_state=0", null);

        while (true) {
            // Checked once per batch, so an interruption stops the loop before the next query
            // rather than in the middle of a batch.
            if (Thread.currentThread().isInterrupted()) {
                MmsLog.warn("Sync interrupted!");
                return false;
            }

            final ArrayList<Long> uploadMessageIds = new ArrayList<Long>();
            final ArrayList<String> uploadMessagePduLinks = new ArrayList<String>();
            final boolean deleteOnly;

            // Without wifi in wifi-only mode, only local deletions of rows that already have a
            // server id (non-null source) are sent. Those rows take the delete branch of
            // buildMessageRequest and never call obtainFileId, so no body is uploaded.
            if (mWifiOnly && !CommonUtils.isWifiConnected(mContext)) {
                if (CommonConfig.verbose) {
                    MmsLog.verbose("Wifi-only check: upload delete only");
                }
                deleteOnly = true;
            } else {
                if (CommonConfig.verbose) {
                    MmsLog.verbose("Wifi-only check: upload all");
                }
                deleteOnly = false;
            }

            // Rebuilt on every pass, so if wifi comes or goes between batches, the next selection
            // changes with it.
            String selection = "sim_id!=" + mSimId + " AND sync_state=1";
            if (deleteOnly) {
                selection = selection + " AND deleted=1 AND source IS NOT NULL";
            }

            // Sorts newest first by second, then by millisecond. The LIMIT placed inside the sort
            // argument caps each batch at five rows.
            final Cursor cursor = mResolver.query(MmsSmsUris.MMS_URI, MMS_PROJECTION, selection, null,
                    "date DESC, date_ms_part DESC LIMIT 5");
            if (cursor == null) {
                MmsLog.error("Failed to access dirty messages info in database");
                mSyncResult.stats.numIoExceptions++;
                return false;
            }
            final String dataString;
            try {
                if (CommonConfig.verbose) {
                    MmsLog.verbose("Got " + cursor.getCount() + " dirty messages from database");
                }

                // An empty result is the normal way out of the loop.
                if (cursor.getCount() == 0) {
                    if (CommonConfig.verbose) {
                        MmsLog.verbose("No more dirty messages. Normal exit.");
                    }
                    return true;
                }

                if (CommonConfig.verbose) {
                    MmsLog.verbose("Making json data for dirty messages...");
                }
                // The id and link lists are filled in step with the array, so index i in each
                // refers to request i. applyServerResult depends on this when it matches server
                // items to rows.
                final JSONArray uploadArray = buildUploadJson(cursor, uploadMessageIds, uploadMessagePduLinks);
                if (uploadArray == null) {
                    MmsLog.error("null data string");
                    return false;
                }
                dataString = uploadArray.toString();
            } finally {
                cursor.close();
            }
            if (dataString == null) {
                MmsLog.error("null data string");
                return false;
            }
            // An empty array means every row in this batch was deleted or given a new state
            // locally, and none produced a request. The method then returns true without querying
            // the remaining marked rows.
            if (dataString.equals("[]")) {
                MmsLog.verbose("No uploadable items.");
                return true;
            }

            final String responseString = MmsSyncUtils.sendUpdateRequest(mAccount, mAuthToken, mSyncResult, dataString);
            if (TextUtils.isEmpty(responseString)) {
                MmsLog.warn("No response from server. Bail.");
                return false;
            }

            if (CommonConfig.verbose) {
                MmsLog.verbose("Parsing server update for uploaded messages...");
            }
            final JSONObject responseJson;
            try {
                responseJson = new JSONObject(responseString);
            } catch (JSONException e) {
                MmsLog.exception(e);
                mSyncResult.stats.numParseExceptions++;
                return false;
            }

            // When the server result is applied, the loop continues with the next five marked
            // rows.
            if (!applyServerResult(responseJson, uploadMessageIds, uploadMessagePduLinks)) {
                return false;
            }
        }
    }

    /**
     * Walks the cursor from its first row and gives each row one of three outcomes: a request
     * added to the result, a local delete, or a local sync_state change. The local changes are
     * applied as one batch before returning, and if that batch fails the method returns null even
     * when requests were built. uploadMessageIds is cleared here; uploadMessagePduLinks is only
     * appended to, and uploadDirtyMessages supplies a new one on each pass.
     */
    public JSONArray buildUploadJson(Cursor cursor, ArrayList<Long> uploadMessageIds, ArrayList<String> uploadMessagePduLinks) throws MiCloudRichMediaServerException {
        cursor.moveToPosition(-1);
        final JSONArray uploadArray = new JSONArray();
        uploadMessageIds.clear();
        int processCount = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // The cap is tested after moveToNext, so stopping at the cap still moves the cursor one
        // row on. Rows beyond the cap keep sync_state 1 and are seen again on the next query.
        while (cursor.moveToNext() && processCount < PROCESS_OPERATION_COUNT) {
            // Rows on the excluded SIM are skipped without any local change.
            if (cursor.getLong(MMS_SIM_ID_INDEX) == mSimId) {
                continue;
            }

            final long messageId = cursor.getLong(MMS_ID_INDEX);

            // isUploadable also sets mPendingErrType, which buildMessageRequest reads for this
            // same row on the next line.
            if (isUploadable(cursor)) {
                final JSONObject requestJson = buildMessageRequest(cursor);

                if (requestJson != null) {
                    if (CommonConfig.verbose) {
                        MmsLog.verbose("Uploadable message " + messageId + ". Mark as syncing.");
                    }
                    // The id and the link are added together with the request so the three
                    // collections stay index-aligned.
                    uploadMessageIds.add(cursor.getLong(MMS_ID_INDEX));
                    uploadMessagePduLinks.add(requestJson.optString("pduLink", null));
                    uploadArray.put(requestJson);
                    processCount++;
                } else {
                    // A null request comes from a missing fileId, an unknown type mapping,
                    // unreadable recipients, or a JSON or IO failure. Setting sync_state 3 takes
                    // the row out of the sync_state=1 selection.
                    MmsLog.error("Invalid message " + messageId + ". Mark as error.");
                    operations.add(ContentProviderOperation
                            .newUpdate(MmsSmsUris.MMS_URI)
                            .withValue("sync_state", 3)
                            .withSelection("sync_state=1 AND _id=" + messageId, null)
                            .build());
                }
            } else {
                // A row that isUploadable rejects is removed if it was deleted locally and
                // otherwise set to sync_state 4. Either way it leaves state 1.
                final boolean deleted = cursor.getInt(MMS_DELETED_INDEX) != 0;
                if (deleted) {
                    if (CommonConfig.verbose) {
                        MmsLog.verbose("Unuploadable deleted message " + messageId + ". Remove from database.");
                    }
                    // Every operation keeps the sync_state=1 guard, so a row whose state changed
                    // after the query is left untouched.
                    operations.add(ContentProviderOperation
                            .newDelete(MmsSmsUris.MMS_URI)
                            .withSelection("sync_state=1 AND _id=" + messageId, null)
                            .build());
                } else {
                    if (CommonConfig.verbose) {
                        MmsLog.verbose("Unuploadable message " + messageId);
                    }
                    operations.add(ContentProviderOperation
                            .newUpdate(MmsSmsUris.MMS_URI)
                            .withValue("sync_state", 4)
                            .withSelection("sync_state=1 AND _id=" + messageId, null)
                            .build());
                }
            }
        }

        try {
            // The batch is applied even when it is empty. If it fails, the built requests are
            // dropped by returning null, and uploadDirtyMessages then stops.
            mResolver.applyBatch(MessageContract.CONTENT_URI.getAuthority(), operations);
        } catch (RemoteException e) {
            MmsLog.exception(e);
            return null;
        } catch (OperationApplicationException e) {
            MmsLog.exception(e);
            return null;
        }
        return uploadArray;
    }

    /**
     * The checks run in this order, and the first one that fails rejects the row. A row is
     * rejected for a non-zero timed value, an mx row with an unsupported extension, mx_status 1 or
     * 16, or an account other than the current one; a row with no account passes that check. It is
     * also rejected for an m_type other than 128 or 132, or a msg_box other than 1, 2 or 4.
     */
    private boolean isUploadable(Cursor cursor) {
        if (cursor.getLong(MMS_TIMED_INDEX) != 0) {
            return false;
        }
        final int mxType = cursor.getInt(MMS_MX_TYPE_INDEX);
        final String mxExtension = cursor.getString(MMS_MX_EXTENSION_INDEX);
        if (mxType > 0 && !MmsPduUtils.isMxExtensionSupported(mxExtension)) {
            return false;
        }

        final int mxStatus = cursor.getInt(MMS_MX_STATUS_INDEX);
        if (mxStatus == 1 || mxStatus == 16) {
            return false;
        }

        final String account = cursor.getString(MMS_ACCOUNT_INDEX);
        if (account != null && !account.equals(mAccount.name)) {
            return false;
        }

        final int mType = cursor.getInt(MMS_TYPE_INDEX);
        if (mType != 132 && mType != 128) {
            return false;
        }

        final int msgBox = cursor.getInt(MMS_BOX_INDEX);
        // Reset for every row that reaches this point, so a value left from an earlier row never
        // reaches buildMessageRequest for a msg_box 1 or 2 row.
        mPendingErrType = ERR_TYPE_PENDING;
        if (msgBox == 4) {
            // Example: err_type 3 gives 3 < 10, so the row is not uploaded. err_type 10 passes,
            // and buildMessageRequest then sends status 1 for an m_type 128 row.
            loadPendingErrType(cursor.getLong(MMS_ID_INDEX));
            if (mPendingErrType < ERR_TYPE_PENDING_MAX) {
                return false;
            }
        } else if (msgBox != 1 && msgBox != 2) {
            return false;
        }

        return true;
    }

    /**
     * Sets mPendingErrType to -1 when the query returns no cursor, to 0 when the message has no
     * pending row, and otherwise to the first row's err_type. Both -1 and 0 are below
     * ERR_TYPE_PENDING_MAX, so isUploadable rejects msg_box 4 rows in both cases.
     */
    private void loadPendingErrType(long messageId) {
        mPendingErrType = ERR_TYPE_PENDING;
        Cursor cursor = mResolver.query(Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/pending?protocol=mms&message="
                + messageId), null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                mPendingErrType = 0;
            } else {
                mPendingErrType =  cursor.getInt(cursor.getColumnIndex("err_type"));
                if (CommonConfig.verbose) {
                    MmsLog.verbose("errtype for " + messageId + " is " + mPendingErrType);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an envelope holding path and params. A locally deleted row that has a server id
     * becomes a delete request with empty params; any other row becomes a full message under
     * params.content. Returns null when no fileId can be obtained, when the mx_status and m_type
     * pair has no mapping, or when thread recipients cannot be read. It also returns null on a
     * JSON or IO exception, which adds to the parse or IO counts. MiCloudRichMediaServerException
     * from the body upload propagates.
     */
    public JSONObject buildMessageRequest(Cursor cursor)
            throws MiCloudRichMediaServerException {
        try {
            final boolean deleted = cursor.getInt(MMS_DELETED_INDEX) > 0;
            final long messageId = cursor.getLong(MMS_ID_INDEX);
            String remoteId = cursor.getString(MMS_SOURCE_INDEX);
            final int mxType = cursor.getInt(MMS_MX_TYPE_INDEX);
            final String mxExtension = cursor.getString(MMS_MX_EXTENSION_INDEX);
            final String path;
            final JSONObject data = new JSONObject();

            // A deleted row without a source has no server id, so it falls through and is sent as
            // a full message with deleted set to true.
            if (deleted && remoteId != null) {
                path = String.format("/mic/sms/v2/" + "user/%s/full/%s/delete", mAccount.name, remoteId);
            } else {
                // Generate a fileId
                String fileId = cursor.getString(MMS_FILE_ID_INDEX);
                // A stored fileId is reused only when its text before the first dot equals the
                // current account name. With account name abc, abc.x1 is reused, while x1 or
                // def.x1 causes a new upload.
                if (fileId != null) {
                    final int dotIndex = fileId.indexOf('.');
                    if (dotIndex == -1) {
                        MmsLog.verbose("Invalid fileId " + fileId + ", recalculating");
                        fileId = null;
                    } else {
                        final String existingAccount = fileId.substring(0, dotIndex);
                        if (!existingAccount.equals(mAccount.name)) {
                            MmsLog.verbose("fileId " + fileId + " belongs to another account, recalculating");
                            fileId = null;
                        }
                    }
                }
                // The body is uploaded only when no reusable fileId exists.
                if (fileId == null) {
                    fileId = obtainFileId(messageId, mxType, mxExtension);
                }

                // obtainFileId returns null only on failure. The empty id it returns for a missing
                // body is non-null, so it passes this check.
                if (fileId == null) {
                    MmsLog.error("Cannot get a fileId.");
                    return null;
                }

                // Get the bind id
                long bindId = cursor.getLong(MMS_BIND_ID_INDEX);
                // A row with no server id, or with no positive bind id, takes a bind id from its
                // SIM. If that lookup gives 0, mDefaultBindId is used instead. Its source is
                // dropped, so the message is sent without an id.
                if (TextUtils.isEmpty(remoteId) || bindId <= 0) {
                    long simId = cursor.getLong(MMS_SIM_ID_INDEX);
                    bindId = MmsSyncUtils.getBindIdForSim(mResolver, simId);
                    if (bindId == 0) {
                        bindId = mDefaultBindId;
                    }
                    remoteId = null;
                }

                final int mType = cursor.getInt(MMS_TYPE_INDEX);
                final int mxStatus = cursor.getInt(MMS_MX_STATUS_INDEX);
                long folder;
                int status;
                int type;
                // Map the local mx_status and m_type to the server's transport, status and folder
                switch (mxStatus) {
                    // mx_status 0 is a plain message. m_type 128 goes to folder 1, with status 1
                    // only when the msg_box 4 pending err_type has reached ERR_TYPE_PENDING_MAX;
                    // msg_box 1 and 2 rows carry -1 and get status 0. m_type 132 goes to folder 0
                    // with status 0.
                    case 0:
                        switch (mType) {
                            case 128:
                                type = 0;
                                status = mPendingErrType >= ERR_TYPE_PENDING_MAX ? 1 : 0;
                                folder = 1;
                                break;
                            case 132:
                                type = 0;
                                status = 0;
                                folder = 0;
                                break;
                            default:
                                type = -1;
                                status = -1;
                                folder = -1;
                                break;
                        }
                        break;
                    // The remaining cases are mx messages sent as transport 1. In toContentValues,
                    // the pairs from 17, 65537 and 131073 map back to those same mx_status values.
                    // Status 3, produced from 256, has no case there and makes it return null.
                    case 17:
                        type = 1;
                        status = 2;
                        folder = 1;
                        break;
                    case 256:
                        type = 1;
                        status = 3;
                        folder = 1;
                        break;
                    case 65537:
                        type = 1;
                        status = 0;
                        folder = 0;
                        break;
                    case 131073:
                        type = 1;
                        status = 1;
                        folder = 1;
                        break;
                    default:
                        type = -1;
                        status = -1;
                        folder = -1;
                        break;
                }
                // An unmapped combination returns null, which buildUploadJson turns into
                // sync_state 3.
                if (type == -1 || folder == -1 || status == -1) {
                    MmsLog.warn("Cannot identify message type");
                    return null;
                }

                final long tag = cursor.getLong(MMS_MARKER_INDEX);
                // date holds whole seconds and date_ms_part the remaining milliseconds. For
                // example, date 1000 with date_ms_part 250 gives localTime 1000250;
                // toContentValues splits it back the same way.
                final long localTime = cursor.getLong(MMS_DATE_INDEX) * 1000
                        + cursor.getLong(MMS_DATE_MS_PART_INDEX);
                // date_sent holds only seconds, so serverTime always has zero milliseconds.
                final long serverTime = cursor.getLong(MMS_DATE_SENT_INDEX) * 1000;
                final String subject;
                final String subjectRaw = cursor.getString(MMS_SUBJECT_INDEX);
                final int subjectCharset = cursor.getInt(MMS_SUBJECT_CS_INDEX);
                // The stored subject is turned back into bytes and decoded with its sub_cs charset
                // through EncodedStringValue. A null or empty subject is sent as an empty string.
                if (!TextUtils.isEmpty(subjectRaw)) {
                    final EncodedStringValue encodedSubject = new EncodedStringValue(
                            subjectCharset, MiuiPduPersister.getBytes(subjectRaw));
                    subject = encodedSubject.getString();
                } else {
                    subject = "";
                }

                final long threadId = cursor.getLong(MMS_THREAD_ID_INDEX);
                // One address string serves as both the address and the recipients field below.
                final String recipients = MmsSyncUtils.getThreadAddresses(
                        mResolver, threadId, mSyncResult);
                if (recipients == null) {
                    MmsLog.warn("Cannot get thread recipients");
                    return null;
                }

                final boolean read = cursor.getInt(MMS_READ_INDEX) > 0;
                final boolean locked = cursor.getInt(MMS_LOCKED_INDEX) > 0;

                final JSONObject message = new JSONObject();
                if (remoteId != null) {
                    message.put("id", remoteId);
                }
                message.put("tag", tag);
                // The type field is fixed at 1 here. The value from the mapping above travels as
                // transport.
                message.put("type", 1);
                message.put("bindId", bindId);
                message.put("folder", folder);
                message.put("status", status);
                message.put("localTime", localTime);
                message.put("serverTime", serverTime);
                message.put("subject", subject);
                // The body field is sent empty. The message content is referenced through pduLink,
                // which holds the fileId of the uploaded body.
                message.put("body", "");
                message.put("address", recipients);
                message.put("unread", !read);
                message.put("locked", locked);
                message.put("recipients", recipients);
                message.put("deleted", deleted);

                // After the null check above, fileId is never null here, so pduLink is always set.
                if (fileId != null) {
                    message.put("pduLink", fileId);
                }

                message.put("transport", type);

                path = String.format("/mic/sms/v2/" + "user/%s/full", mAccount.name, bindId);
                data.put("content", message);
            }

            // Both branches end with the same envelope, and uploadDirtyMessages joins these
            // envelopes into one JSON array.
            final JSONObject requestJson = new JSONObject();
            requestJson.put("path", path);
            requestJson.put("params", data);
            return requestJson;
        } catch (JSONException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numParseExceptions++;
        } catch (IOException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
        }
        return null;
    }

    /**
     * Builds the body from the mx fields when mx_type is positive, otherwise from the row's MMS
     * parts. It uploads the body as an mms item with a .gz suffix and returns the server's fileId.
     * It returns an empty id when no body could be built, and null when the upload yields no id or
     * a caught exception occurs; JSON failures count as parse exceptions and the others as IO
     * exceptions. MiCloudRichMediaServerException is not caught here.
     */
    private String obtainFileId(long messageId, int mxType, String mxExtension) throws MiCloudRichMediaServerException {
        try {
            final byte body[];
            if (mxType > 0) {
                body = MmsPduUtils.buildMxBody(mContext, mResolver, mxType, mxExtension);
            } else {
                body = MmsPduUtils.buildMmsBody(mResolver, messageId, true);
            }
            if (CommonConfig.verbose) {
                MmsLog.verbose("generated " + (body == null ? 0 : body.length) + " bytes body for msg " + messageId);
            }
            if (body != null) {
                if (CommonConfig.verbose) {
                    // The SHA-1 digest is computed only when verbose logging is on.
                    MmsLog.verbose(CloudCoder.getDataSha1Digest(body) + " for msg " + messageId);
                }
                final UploadData data = new UploadData(body, "mms", ".gz");
                // Shared with downloadAndStore, so one manager serves the whole sync.
                if (mMediaManager == null) {
                    mMediaManager = new MiCloudRichMediaManager(mContext, mAccount);
                }
                final UploadResult result = mMediaManager.upload(data);
                if (CommonConfig.verbose) {
                    MmsLog.verbose("Got fileId=" + result + " for msg " + messageId);
                }
                if (result == null || TextUtils.isEmpty(result.fileId)) {
                    MmsLog.error("Got empty file id from media server.");
                    return null;
                }
                return result.fileId;
            }
            return "";
        } catch (IOException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
        } catch (NetworkErrorException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
        } catch (FileTooLargeException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
        } catch (MiCloudParameterError e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
        } catch (JSONException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numParseExceptions++;
        } catch (IllegalArgumentException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
        }
        return null;
    }

    /**
     * Matches item i of data.list to uploadedMessageIds.get(i) and meta.get(i), so the server's
     * list must follow request order and be no longer than the request. All row changes for the
     * batch go into one provider batch. Returns false on a top-level error, a JSON problem or a
     * failed batch. Any other top-level result, including one that is neither ok nor error,
     * returns true without touching rows.
     */
    public boolean applyServerResult(
            JSONObject responseJson,
            ArrayList<Long> uploadedMessageIds,
            ArrayList<String> meta) {
        try {
            final String result = responseJson.optString("result");
            final int code = responseJson.optInt("code");
            final String description = responseJson.optString("description");
            if (CommonConfig.verbose) {
                MmsLog.verbose("result=" + result + " code=" + code + " description=" + description);
            }

            // optString gives an empty string when result is missing, which matches neither
            // branch.
            if (result.equals("ok")) {
                final JSONArray dataItems = responseJson
                        .getJSONObject("data")
                        .getJSONArray("list");
                int updateCount = 0;
                int deleteCount = 0;
                int errCount = 0;
                if (CommonConfig.verbose) {
                    MmsLog.verbose("Integrating " + dataItems.length() + " messages...");
                }

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < dataItems.length(); i++) {
                    final long messageId = uploadedMessageIds.get(i);

                    final JSONObject messageJson = dataItems.getJSONObject(i);
                    final String messageResult = messageJson.optString("result");
                    final int messageCode = messageJson.optInt("code");
                    final String messageDescription = messageJson.optString("description");
                    if (CommonConfig.verbose) {
                        MmsLog.verbose("item id=" + messageId + " result=" + messageResult + " code=" + messageCode + " description=" + messageDescription);
                    }

                    if (messageResult.equals("ok")) {
                        // An ok item that has an entry updates the local row from the server's
                        // copy. An ok item without an entry deletes the local row.
                        if (messageJson.getJSONObject("data").has("entry")) {
                            final JSONObject entryJson = messageJson
                                    .getJSONObject("data")
                                    .getJSONObject("entry");

                            // update
                            final ContentValues messageValues = toContentValues(
                                    entryJson, meta.get(i), messageId);
                            // When toContentValues cannot map the entry, the row is marked as an
                            // error (sync_state 3), though it is still counted as updated.
                            if (messageValues != null) {
                                operations.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.MMS_URI)
                                        .withValues(messageValues)
                                        .withSelection("sync_state=1 AND _id=" + messageId, null)
                                        .build());
                            } else {
                                operations.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.MMS_URI)
                                        .withValue("sync_state", 3)
                                        .withSelection("sync_state=1 AND _id=?", new String[] {String.valueOf(messageId)})
                                        .build());
                            }
                            updateCount++;
                            mSyncResult.stats.numUpdates++;
                        } else {
                            // delete
                            operations.add(ContentProviderOperation
                                    .newDelete(MmsSmsUris.MMS_URI)
                                    .withSelection("sync_state=1 AND _id=" + messageId, null)
                                    .build());
                            mSyncResult.stats.numDeletes++;
                            deleteCount++;
                        }
                    } else if (messageResult.equals("error")) {
                        // Item results other than ok and error add no operation. That row keeps
                        // sync_state 1 and is selected again by the next pass of
                        // uploadDirtyMessages.
                        errCount++;
                        mSyncResult.stats.numSkippedEntries++;
                        switch (messageCode) {
                            // Codes 10008 and 20014 mark the row with sync_state 3, which takes it
                            // out of later upload selections.
                            case 10008:
                            case 20014: {
                                MmsLog.warn("Parameter error. Setting error flag.");
                                final ContentValues values = new ContentValues();
                                values.put("sync_state", 3);
                                operations.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.MMS_URI)
                                        .withValues(values)
                                        .withSelection("sync_state=1 AND _id=" + messageId, null)
                                        .build());
                            }
                                break;

                            // The first time, the bind id, marker and source are cleared and the
                            // row goes back to 0, so the next run uploads it as a new message. A
                            // repeat marks the row as an error. Error codes not listed here send
                            // the row back to state 0 for the next run.
                            case 32004:
                                final ContentValues values = new ContentValues();
                                // The set lives as long as the instance. Within one
                                // uploadDirtyMessages call, a row reset to 0 is not marked again,
                                // so a repeat is seen only on a later call on the same instance.
                                if (mInvalidBindIds.contains(messageId)) {
                                    MmsLog.error("Repeated invalid bind id!");
                                    values.put("sync_state", 3);
                                } else {
                                    mInvalidBindIds.add(messageId);
                                    MmsLog.warn("Invalid bind id. Resetting bind id.");
                                    values.put("bind_id", 0);
                                    values.put("marker", 0);
                                    values.put("sync_state", 0);
                                    values.put("source", (String) null);
                                }
                                operations.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.MMS_URI)
                                        .withValues(values)
                                        .withSelection("sync_state=1 AND _id=" + messageId, null)
                                        .build());
                                break;
                            default:
                                operations.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.MMS_URI)
                                        .withValue("sync_state", 0)
                                        .withSelection("sync_state=1 AND _id=?", new String[] {String.valueOf(messageId)})
                                        .build());
                                break;
                        }
                    }
                }
                // Applied once after the loop to the MmsProvider authority. If it throws, the
                // method returns false.
                mResolver.applyBatch("com.xiaomi.mms.providers.MmsProvider", operations);
                if (CommonConfig.verbose) {
                    MmsLog.verbose(updateCount + " updated, " + deleteCount + " deleted and " + errCount + " skipped.");
                }
            } else if (result.equals("error")) {
                // On a top-level error only the reason is logged. The rows stay at sync_state 1,
                // and any later query for state 1 selects them again.
                MmsLog.warn(responseJson.optString("reason"));
                return false;
            }
        } catch (JSONException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        } catch (RemoteException e) {
            MmsLog.exception(e);
            return false;
        } catch (OperationApplicationException e) {
            MmsLog.exception(e);
            return false;
        }
        return true;
    }

    /**
     * Turns a server entry into column values for the uploaded row. A deleted entry sets only
     * source, deleted, marker and account. Otherwise transport, status and folder are mapped back
     * to msg_box, m_type and mx_status, and the times, subject, addresses and flags are filled in.
     * An unmapped combination returns null, which applyServerResult turns into sync_state 3.
     */
    public ContentValues toContentValues(JSONObject jsonObject, String fileId, long id) {
        ContentValues values = new ContentValues();

        final String source = jsonObject.optString("id");
        final String marker = jsonObject.optString("tag");
        final boolean deleted = jsonObject.optBoolean("deleted");
        values.put("source", source);
        values.put("deleted", deleted);
        values.put("marker", marker);
        values.put("account", mAccount.name);

        if (!deleted) {
            long bindId = jsonObject.optLong("bindId");
            // The local SIM is derived from the server's bind id, the reverse of the SIM-to-bind
            // lookup in buildMessageRequest.
            long simId = MmsSyncUtils.getSimIdForBind(mResolver, bindId);
            int folder = jsonObject.optInt("folder", 0);
            int status = jsonObject.optInt("status", 0);
            long localTime = jsonObject.optLong("localTime");
            long serverTime = jsonObject.optLong("serverTime");
            String subject = jsonObject.optString("subject");
            String pduLink = jsonObject.optString("pduLink");

            String subjectISO;
            try {
                // Decoding UTF-8 bytes as ISO-8859-1 keeps one char per byte, so é is stored as
                // the two chars 0xC3 and 0xA9, and the row is tagged with sub_cs 106 below. Java
                // requires both charsets on every platform, so the catch does not run in practice.
                subjectISO = new String(subject.getBytes("UTF-8"), "iso-8859-1");
            } catch (UnsupportedEncodingException e) {
                subjectISO = null;
                MmsLog.exception(e);
                mSyncResult.stats.numParseExceptions++;
            }
            String rcpts = jsonObject.optString("recipients");
            boolean read = !jsonObject.optBoolean("unread");
            boolean locked = jsonObject.optBoolean("locked");
            int type = jsonObject.optInt("transport");

            values.put("bind_id", bindId);
            values.put("sim_id", simId);
            // Map the server's transport, status and folder back to local columns
            if (type == 0) {
                switch (status) {
                    case 0:
                        if (folder == 0) {
                            values.put("msg_box", 1);
                            values.put("m_type", 132);
                            values.put("mx_status", 0);
                        } else {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 0);
                        }
                        break;
                    case 1:
                        if (folder == 1) {
                            values.put("msg_box", 4);
                            values.put("m_type", 128);
                            values.put("mx_status", 0);
                            values.put("error_type", ERR_TYPE_PENDING_MAX);
                        } else {
                            MmsLog.warn("Cannot identify folder=" + folder + " for a failed normal message");
                            return null;
                        }
                        break;
                    // Status 2 is stored like a sent message (msg_box 2) when the folder is 1,
                    // after logging a warning.
                    case 2:
                        MmsLog.warn("does not support delivered normal message yet.");
                        if (folder == 1) {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 0);
                        } else {
                            MmsLog.warn("Cannot identify folder=" + folder + " for a delivered normal message");
                            return null;
                        }
                        break;
                    default:
                        MmsLog.warn("Cannot identify status=" + status + " for a normal message");
                        return null;
                }
            } else {
                // Example for mx messages: status 0 with folder 0 gives mx_status 65537, the value
                // buildMessageRequest maps to that same pair. Status 0 with any other folder gives
                // mx_status 16, which isUploadable rejects.
                switch (status) {
                    case 0:
                        if (folder == 0) {
                            values.put("msg_box", 1);
                            values.put("m_type", 132);
                            values.put("mx_status", 65537);
                        } else {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 16);
                        }
                        break;
                    case 1:
                        if (folder == 1) {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 131073);
                        } else {
                            MmsLog.warn("Cannot identify folder=" + folder + " for a failed mx message");
                            return null;
                        }
                        break;
                    case 2:
                        if (folder == 1) {
                            values.put("msg_box", 2);
                            values.put("m_type", 128);
                            values.put("mx_status", 17);
                        } else {
                            MmsLog.warn("Cannot identify folder=" + folder + " for a delivered mx message");
                            return null;
                        }
                        break;
                    default:
                        MmsLog.warn("Cannot identify status=" + status + " for a mx message");
                        return null;
                }
            }
            // Example: localTime 1000250 stores date 1000 and date_ms_part 250.
            values.put("date", localTime / 1000);
            values.put("date_ms_part", localTime % 1000);
            values.put("date_sent", serverTime / 1000);
            if (TextUtils.isEmpty(pduLink)) {
                values.put("file_id", "");
            } else {
                values.put("file_id", pduLink);
            }
            // An empty subject clears sub_cs, and a present subject always uses 106, matching how
            // subjectISO was built.
            if (TextUtils.isEmpty(subjectISO)) {
                values.put("sub", "");
                values.put("sub_cs", (Integer) null);
            } else {
                values.put("sub", subjectISO);
                values.put("sub_cs", 106);
            }
            values.put("addresses", rcpts);
            // Overwrites the boolean deleted value put above, since this branch runs only for
            // non-deleted entries.
            values.put("deleted", 0);
            values.put("read", read ? 1 : 0);
            values.put("locked", locked ? 1 : 0);
            // Every downloaded row is given the same multipart content type, whatever its body
            // holds.
            values.put("ct_t", "application/vnd.wap.multipart.related");
        }

        return values;
    }

    public boolean downloadNewMessages() throws MiCloudRichMediaServerException {
        Cursor cursor = null;
        try {
            final ArrayList<ContentProviderOperation> downloadOperations = new ArrayList<ContentProviderOperation>();
            final ArrayList<byte[]> downloadBodies = new ArrayList<byte[]>();
            final ArrayList<Long> downloadedIds = new ArrayList<Long>();
            final ArrayList<ContentProviderOperation> storeOperations = new ArrayList<ContentProviderOperation>();
            final ArrayList<byte[]> storeBodies = new ArrayList<byte[]>();
            final ArrayList<Long> messageIds = new ArrayList<Long>();

            while (true) {
                cursor = queryNextDownloadRow(cursor);
                if (cursor == null) {
                    break;
                }

                if (Thread.currentThread().isInterrupted()) {
                    MmsLog.warn("Sync interrupted!");
                    return false;
                }

                if (mWifiOnly && !CommonUtils.isWifiConnected(mContext)) {
                    MmsLog.verbose("No wifi, bail out.");
                    return true;
                }

                final long messageId = cursor.getLong(0);
                final long messageId2 = MmsImportToLocalUtils.findLocalMessageId(mContext, String.valueOf(messageId));
                final String fileId = cursor.getString(1);
                if (TextUtils.isEmpty(fileId)) {
                    MmsLog.error("fileId for " + messageId + " is null or empty");
                    addDeleteOperation(messageId, downloadOperations, downloadBodies, MessageContract.CONTENT_URI);
                    addDeleteOperation(messageId2, downloadOperations, downloadBodies, Uri.parse("content://mms"));
                } else {
                    final boolean downloaded = downloadAndStore(downloadOperations, downloadBodies,
                            storeOperations, storeBodies, messageId, fileId);
                    if (downloaded) {
                        downloadedIds.add(messageId);
                        messageIds.add(Long.valueOf(messageId2));
                    } else {
                        MmsLog.warn("Invalid data for " + messageId + ", file id: " + fileId);
                        addDeleteOperation(messageId, downloadOperations, downloadBodies, MessageContract.CONTENT_URI);
                        addDeleteOperation(messageId2, downloadOperations, downloadBodies, Uri.parse("content://mms"));
                    }
                }

                // Flushing at the page's last row is what lets the next query move on, because
                // only rows marked need_download=0 or deleted by then drop out of it.
                // downloadBodies also holds the null entries added for deletes, so deletes count
                // toward the five.
                if (downloadBodies.size() >= 5 || cursor.isLast()) {
                    MmsPduUtils.applyStoreOperations(mResolver, storeOperations, storeBodies);
                    MmsPduUtils.applyDownloadOperations(mResolver, downloadOperations, downloadBodies);
                    markDownloadedAndPreview(downloadedIds);
                }
            }
            return true;
        } catch (RemoteException e) {
            MmsLog.exception(e);
            return false;
        } catch (OperationApplicationException e) {
            MmsLog.exception(e);
            return false;
        } catch (IOException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
            return false;
        } catch (NetworkErrorException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Moves the previous cursor to its next row. Once that cursor is exhausted, it is closed and a
     * fresh query fetches the five newest rows still needing download. Returns null when that
     * query fails, which is counted as an IO exception, or when it finds nothing, and this ends
     * the caller's loop.
     */
    private Cursor queryNextDownloadRow(Cursor prev) {
        if (prev != null) {
            if (prev.moveToNext()) {
                return prev;
            }
            prev.close();
        }

        final Cursor cursor = mResolver.query(MmsSmsUris.MMS_URI,
                FILE_ID_PROJECTION,
                "need_download=1 AND deleted=0",
                null,
                "date DESC LIMIT 5");
        if (cursor == null) {
            MmsLog.error("Failed to access mms info in database");
            mSyncResult.stats.numIoExceptions++;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
        } else {
            return cursor;
        }

        return null;
    }

    /**
     * Downloads the body for fileId and queues both a download operation and a store operation for
     * it; the caller applies them later. EOF, JSON, parameter and illegal-argument errors return
     * false, and the caller then deletes the row. Other IO and network errors propagate and end
     * the whole download pass.
     */
    private boolean downloadAndStore(
            final ArrayList<ContentProviderOperation> downloadOperations,
            final ArrayList<byte[]> downloadBodies,
            final ArrayList<ContentProviderOperation> storeOperations,
            final ArrayList<byte[]> storeBodies,
            long messageId, String fileId) throws
            NetworkErrorException, IOException, MiCloudRichMediaServerException {
        try {
            if (mMediaManager == null) {
                mMediaManager = new MiCloudRichMediaManager(mContext, mAccount);
            }
            final byte[] data = mMediaManager.download2(fileId, "mms");
            if (data == null) {
                MmsLog.error("Fail to download file " + fileId);
                return false;
            }
            if (CommonConfig.verbose) {
                MmsLog.verbose("Got " + data.length + " bytes for file " + fileId + " of mms " + messageId);
            }
            MmsPduUtils.addDownloadOperations(downloadOperations, downloadBodies, messageId, data, true);
            MmsPduUtils.addStoreOperations(mContext, storeOperations, storeBodies, messageId, data);
            return true;
        } catch (EOFException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numIoExceptions++;
            return false;
        } catch (JSONException e) {
            MmsLog.exception(e);
            mSyncResult.stats.numParseExceptions++;
            return false;
        } catch (MiCloudParameterError e) {
            MmsLog.exception(e);
            return false;
        } catch (IllegalArgumentException e) {
            MmsLog.exception(e);
            return false;
        }
    }

    /**
     * Queues a delete by _id on the given uri and adds a null body, so the operation and body
     * lists grow together.
     */
    private void addDeleteOperation(long messageId,
            final ArrayList<ContentProviderOperation> operations,
            final ArrayList<byte[]> bodies,
            Uri uri) {
        final ContentProviderOperation operation = ContentProviderOperation
                .newDelete(uri)
                .withSelection("_id=" + messageId, null)
                .build();
        bodies.add(null);
        operations.add(operation);
    }

    /**
     * Clears need_download for all given ids in one update; for example, ids 7 and 9 give the
     * selection _id IN (7,9). It then starts the preview service in this app's package with the
     * ids as a long array, and empties the list so the next flush starts fresh. An empty list
     * returns at once, which also avoids an empty IN clause.
     */
    private void markDownloadedAndPreview(ArrayList<Long> ids) {
        if (ids.isEmpty()) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("need_download", 0);
        StringBuilder sb = new StringBuilder("(");
        long[] msgIds = new long[ids.size()];
        for (int i = 0; i < ids.size(); ++i) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.valueOf(ids.get(i)));
            msgIds[i] = ids.get(i);
        }
        sb.append(')');
        mResolver.update(MmsSmsUris.MMS_URI, values, "_id IN " + sb, null);
        Intent intent = new Intent("com.xiaomi.mms.providers.Telephony.MAKE_MMS_PREVIEW");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("_id", msgIds);
        mContext.startService(intent);
        ids.clear();
    }

    /**
     * Applies the batch to the MmsProvider authority, passes the results and mSyncResult to
     * MmsSyncUtils.countBatchResults, then empties the list so the caller can reuse it. A null or
     * empty list is ignored, and batch failures propagate.
     */
    public void applyOperations(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException, RemoteException {
        if (operations != null && operations.size() > 0) {
            final ContentProviderResult[] results = mResolver.applyBatch("com.xiaomi.mms.providers.MmsProvider", operations);
            HashMap<String, Integer> counts = MmsSyncUtils.countBatchResults(results, mSyncResult);
            if (CommonConfig.verbose) {
                MmsLog.verbose("writeDownloadedMms     counts = " + counts);
            }
            operations.clear();
        }
    }
}
