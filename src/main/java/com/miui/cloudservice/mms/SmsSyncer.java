/*
 * Uploads locally changed SMS rows to the cloud message service and writes the server's replies
 * back into the local SMS provider. upload first marks clean rows of other SIMs dirty, then loops.
 * Each pass reads up to ten dirty rows, and buildUploadArray turns them into a JSON request array
 * through isUploadable and toUploadJson, queuing state changes for rows it skips. MmsSyncUtils
 * then sends the array, and applyUploadResponse matches each reply item back to its row by
 * position. toContentValues maps a server entry back to provider columns, and
 * applyDownloadedOperations applies a batch of provider operations built elsewhere. The syncResult
 * counters and the invalidBindIds set are shared by all of these calls for the life of one
 * instance.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.mms.providers.SmsProviderContract;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.mms.utils.FinanceAccount;
import com.xiaomi.mms.utils.log.LogHelper;
import mifx.miui.telephony.PhoneNumberUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSyncer {
    /**
     * Column order is fixed: every cursor read in this class uses these positions (for example 14
     * for mx_status, 17 for sim_id), so inserting or reordering a column shifts every getX call
     * that follows it.
     */
    private static final String[] SMS_PROJECTION = new String[] {
            "_id",            // 0
            "source",         // 1
            "bind_id",        // 2
            "marker",         // 3
            "type",           // 4
            "date",           // 5
            "date_sent",      // 6
            "body",           // 7
            "status",         // 8
            "address",        // 9
            "thread_id",      // 10
            "deleted",        // 11
            "read",           // 12
            "locked",         // 13
            "mx_status",      // 14
            "timed",          // 15
            "account",        // 16
            "sim_id",         // 17
            "block_type",     // 18
    };

    private final ContentResolver mResolver;
    private final Account mAccount;
    private final ExtendedAuthToken authToken;
    private final SyncResult syncResult;
    /**
     * Bind id used for new messages when the row's SIM yields no bind id of its own, that is when
     * getBindIdForSim returns 0.
     */
    private final long defaultBindId;
    /**
     * Rows whose sim_id equals this value are excluded from every upload query and skipped again
     * in buildUploadArray.
     */
    private final int simId;

    /**
     * Holds row _id values, not bind ids, of messages that already got reply code 32004 once; a
     * second 32004 for the same row marks it as error instead of resetting it again. It lives as
     * long as this SmsSyncer, so it spans every upload call made on it.
     */
    private final HashSet<Long> invalidBindIds = new HashSet<>();

    public SmsSyncer(ContentResolver resolver, long bindId, int simId, Account account,
                     ExtendedAuthToken authToken, SyncResult syncResult) {
        mResolver = resolver;
        mAccount = account;
        this.authToken = authToken;
        this.syncResult = syncResult;
        defaultBindId = bindId;
        this.simId = simId;
    }

    /**
     * Returns true when no dirty rows remain or a page produced nothing to send. Returns false on
     * a query, batch, network, parse or reply failure, or when the thread is interrupted. Each
     * pass depends on the previous pass moving its rows out of sync_state=1; otherwise the same
     * page would be fetched again.
     */
    public boolean upload() {
        if (CommonConfig.verbose) {
            LogHelper.v("SmsSyncer", "Start uploading...");
        }

        // mark all clean messages of other sims as dirty
        ContentValues dcv = new ContentValues(1);
        dcv.put("sync_state", 1);
        // Runs once per call before the loop, so a row reset to sync_state=0 during this call
        // (reply code 32004) is picked up only by the next upload call. Rows with block_type above
        // 1 are not marked.
        mResolver.update(MmsSmsUris.SMS_SYNC_URI,
                dcv,
                "sim_id!=" + this.simId + " AND " +
                "block_type<=1 AND " +
                "sync_state=0", null);

        // upload in looper
        while (!Thread.currentThread().isInterrupted()) {
            // A fresh list each pass; buildUploadArray fills it in the same order as the JSON
            // array so reply items can be matched by index.
            ArrayList<Long> idArray = new ArrayList<>();

            // Newest dirty rows first, at most ten per pass, matching the count limit in
            // buildUploadArray.
            Cursor c = mResolver.query(MmsSmsUris.SMS_SYNC_URI,
                    SMS_PROJECTION, "sim_id!=" + this.simId +
                    " AND sync_state=1",
                    null, "date DESC LIMIT 10");
            if (c == null) {
                LogHelper.e("SmsSyncer", "Failed to access dirty messages info in database");
                syncResult.stats.numIoExceptions++;
                return false;
            }
            String dataString;
            try {
                if (CommonConfig.verbose) {
                    LogHelper.v("SmsSyncer", "Got " + c.getCount() + " dirty messages from database");
                }

                if (c.getCount() == 0) {
                    if (CommonConfig.verbose) {
                        LogHelper.v("SmsSyncer", "No more dirty messages. Normal exit.");
                    }
                    return true;
                }

                if (CommonConfig.verbose) {
                    LogHelper.v("SmsSyncer", "Making json data for dirty messages...");
                }

                // A null array means the state-change batch for skipped rows failed. The string is
                // built inside the try so the cursor is closed before any network call.
                JSONArray uploadArray = buildUploadArray(c, idArray);
                dataString = uploadArray == null ? null : uploadArray.toString();
            } finally {
                c.close();
            }

            if (dataString == null) {
                LogHelper.e("SmsSyncer", "null data string");
                return false;
            }

            LogHelper.v("SmsSyncer", "uploadSms  make batch sms json data ");

            // Happens when every row on the page was unuploadable or invalid. Their state changes
            // were already applied, and the call ends here with true without reading a further
            // page.
            if (dataString.equals("[]")) {
                // No uploadable items. End of uploading.
                LogHelper.v("SmsSyncer", "No uploadable items.");
                return true;
            }

            // Send to server
            String uploadResponse =
                    MmsSyncUtils.sendUpdateRequest(mAccount, authToken, syncResult, dataString);

            // An empty or null response leaves the sent rows at sync_state=1, so they are still
            // dirty and are queried again by a later upload call.
            if (TextUtils.isEmpty(uploadResponse)) {
                LogHelper.w("SmsSyncer", "No response from server. Bail.");
                return false;
            }

            if (CommonConfig.verbose) {
                LogHelper.v("SmsSyncer", "Parsing server update for uploaded messages...");
            }
            JSONObject response = null;
            try {
                response = new JSONObject(uploadResponse);
            } catch (JSONException e) {
                LogHelper.error("SmsSyncer", e);
                syncResult.stats.numParseExceptions++;
                return false;
            }

            // On success the sent rows have been updated or deleted locally, so the next pass
            // fetches the following page.
            if (!applyUploadResponse(response, idArray)) {
                return false;
            }
        }

        // Reached only when the thread's interrupt flag is set between passes.
        LogHelper.w("SmsSyncer", "Sync interrupted!");
        return false;
    }

    /**
     * Walks the cursor from the start and returns the request array, clearing and refilling
     * idArray with the _id of each row put into it, index for index. Rows that are unuploadable or
     * fail conversion are not sent; instead an operation is queued to delete or re-mark them, and
     * all such operations run in one batch after the walk. Returns null if that batch fails, even
     * though the uploadable items were built.
     */
    public JSONArray buildUploadArray(Cursor c, ArrayList<Long> idArray) {
        // Rewinds to before the first row so the first moveToNext lands on row 0 even if the
        // cursor was moved earlier.
        c.moveToPosition(-1);
        JSONArray result = new JSONArray();
        idArray.clear();

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Counts only rows added to the array; skipped rows do not count toward the limit of ten.
        int count = 0;
        // Collect uploading items in an array
        while (c.moveToNext() && count < 10) {
            if (c.getLong(17) == this.simId) {
                continue;
            }

            long id = c.getLong(0);
            if (!isUploadable(c)) {
                if (c.getInt(11) != 0) {
                    // A deleted item, just remove it from sms provider
                    if (CommonConfig.verbose) {
                        LogHelper.v("SmsSyncer", "Unuploadable deleted message " + id + ". Remove from database.");
                    }
                    // Deleted rows that cannot be uploaded are dropped locally. The sync_state=1
                    // condition keeps the delete from touching a row whose state changed since the
                    // query.
                    ops.add(ContentProviderOperation.newDelete(MmsSmsUris.SMS_SYNC_URI)
                            .withSelection("sync_state=1 AND " +
                                    "_id=" + id, null).build());
                } else {
                    if (CommonConfig.verbose) {
                        LogHelper.v("SmsSyncer", "Unuploadable message " + id);
                    }
                    // sync_state 4 takes the row out of the dirty set so later passes do not fetch
                    // it again.
                    ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_SYNC_URI)
                            .withValue("sync_state", 4)
                            .withSelection("sync_state=1 AND " +
                                    "_id=" + id, null).build());
                }
                continue;
            }

            JSONObject uploadObject = toUploadJson(c);
            if (uploadObject == null) {
                LogHelper.e("SmsSyncer", "Invalid message " + id + ". Mark as error.");
                // A row whose columns cannot be mapped is set to sync_state 3, which also keeps it
                // out of later passes.
                ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_SYNC_URI)
                        .withValue("sync_state", 3)
                        .withSelection("sync_state=1 AND " +
                                "_id=" + id, null).build());
                continue;
            }

            if (CommonConfig.verbose) {
                LogHelper.v("SmsSyncer", "Uploadable message " + id + ". Mark as syncing.");
            }

            idArray.add(c.getLong(0));
            result.put(uploadObject);

            ++count;
        }

        try {
            // Runs even when ops is empty. A RemoteException or OperationApplicationException
            // discards the whole result, so upload stops with false.
            mResolver.applyBatch(SmsProviderContract.CONTENT_URI.getAuthority(),
                    ops);
        } catch (RemoteException e) {
            LogHelper.error("SmsSyncer", e);
            result = null;
        } catch (OperationApplicationException e) {
            LogHelper.error("SmsSyncer", e);
            result = null;
        }

        return result;
    }

    /**
     * A row is uploadable only when its address is not the finance account number, timed is 0,
     * mx_status is not 1, 16 or 196609, the account column is null or this account's name, and
     * type is 1, 2 or 5. For example, a type 2 row with mx_status 0, timed 0 and a null account
     * passes, while the same row with type 3 fails in the switch.
     */
    private boolean isUploadable(Cursor cur) {
        String address = cur.getString(9);
        // An empty or null address passes the finance check without calling equals.
        boolean result = (TextUtils.isEmpty(address) ||
                !address.equals(FinanceAccount.getNumber())) && // MUST not be finance
                cur.getLong(15) == 0 &&
                cur.getInt(14) != 1 &&
                cur.getInt(14) != 16 &&
                cur.getInt(14) != 196609 &&
                (cur.getString(16) == null ||
                cur.getString(16).equals(mAccount.name)); // MUST belong to this account
        if (result) {
            switch (cur.getInt(4)) {
                case 1:
                case 5:
                case 2:
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Builds one request item with a path and params. A deleted row that has a source id becomes a
     * delete request with empty params. Any other row becomes a full entry, sent without an id
     * when it has no source or a non-positive bind id. Returns null when mx_status, type or status
     * cannot be mapped, or on a JSON or IO error, after counting the error in syncResult.
     */
    public JSONObject toUploadJson(Cursor c) {
        String id = null;
        long tag = 0;
        long bindId = 0;
        long folder = 0;
        boolean deleted = false;
        int mxStatus = -1;
        int transport = -1;
        long localTime = 0;
        long serverTime = 0;
        String subject = "";
        String body = "";
        String address = "";
        String recipients = null;
        boolean unread = true;
        boolean locked = false;
        JSONObject params = new JSONObject();

        try {
            deleted = c.getInt(11) > 0;
            id = c.getString(1);

            String path = "";
            // Deleted rows without a source fall through to the full-entry branch and are sent
            // with deleted=true.
            if (deleted && id != null) {
                path = String.format("/mic/sms/v2/user/%s/full/%s/delete", mAccount.name, id);
            } else {
                bindId = c.getLong(2);

                // If an item has no source or bind id, insert it as a new one
                if (TextUtils.isEmpty(id) || bindId <= 0) {
                    // Clearing id leaves the id key out below. The bind id then comes from the
                    // row's SIM, or from defaultBindId when that lookup returns 0.
                    id = null;
                    long simRowId = c.getLong(17);
                    bindId = MmsSyncUtils.getBindIdForSim(mResolver, simRowId);
                    if (bindId == 0) {
                        bindId = defaultBindId;
                    }
                }

                int type = c.getInt(4);

                mxStatus = c.getInt(14);
                int status = c.getInt(8);

                // Maps local columns to server folder, status and transport. With mx_status 0,
                // type 1 gives folder 0 status 0, and type 5 gives folder 1 status 1. Type 2 gives
                // folder 1, with status 2 when the local status is 0 and status 0 otherwise. For
                // example, type 2 with local status -1 becomes folder 1, status 0, transport 0.
                // The other three listed mx_status values use transport 1 with a fixed folder and
                // status.
                switch (mxStatus) {
                    case 0:
                        switch (type) {
                            case 1:
                                folder = 0;
                                status = 0;
                                break;
                            case 2:
                                folder = 1;
                                switch (status) {
                                    case 0:
                                        status = 2;
                                        break;
                                    default:
                                        status = 0;
                                        break;
                                }
                                break;
                            case 5:
                                folder = 1;
                                status = 1;
                                break;
                            default:
                                mxStatus = -1;
                                folder = -1;
                                status = -1;
                                break;
                        }
                        transport = 0;
                        break;
                    case 65537:
                        folder = 0;
                        status = 0;
                        transport = 1;
                        break;
                    case 17:
                        folder = 1;
                        status = 2;
                        transport = 1;
                        break;
                    case 256:
                        folder = 1;
                        status = 3;
                        transport = 1;
                        break;
                    default:
                        mxStatus = -1;
                        folder = -1;
                        status = -1;
                        break;
                }

                // A -1 in any of the three marks an unmapped combination; buildUploadArray then
                // sets the row to sync_state 3.
                if (mxStatus == -1 || folder == -1 || status == -1) {
                    LogHelper.w("SmsSyncer", "Cannot identify message type");
                    return null;
                }

                tag = c.getLong(3);
                localTime = c.getLong(5);
                serverTime = c.getLong(6);
                body = c.getString(7);
                address = c.getString(9);

                // A read value of 0 or below counts as unread, so read=1 is sent as unread=false.
                unread = c.getInt(12) <= 0;

                locked = c.getInt(13) > 0;

                long threadId = c.getLong(10);
                // Thread addresses are looked up only for a positive thread id; a null lookup
                // falls back to the row's own address.
                if (threadId > 0) {
                    recipients = MmsSyncUtils.getThreadAddresses(mResolver, threadId, syncResult);
                }

                if (recipients == null) {
                    recipients = address;
                }

                // subject is always the empty string here, and type is always sent as 0.
                JSONObject entry = new JSONObject();
                if (id != null) {
                    entry.put("id", id);
                }
                entry.put("tag", tag);
                entry.put("type", 0);
                entry.put("bindId", bindId);
                entry.put("folder", folder);
                entry.put("status", status);
                entry.put("localTime", localTime);
                entry.put("serverTime", serverTime);
                entry.put("subject", subject);
                entry.put("body", body);
                entry.put("address", address);
                entry.put("unread", unread);
                entry.put("locked", locked);
                entry.put("recipients", recipients);
                entry.put("deleted", deleted);
                entry.put("transport", transport);

                path = String.format("/mic/sms/v2/user/%s/full", mAccount.name, bindId);

                params.put("content", entry);
            }

            // params is never null here, so a delete request carries an empty params object.
            JSONObject uploadObject = new JSONObject();
            uploadObject.put("path", path);
            if (params != null) {
                uploadObject.put("params", params);
            }

            return uploadObject;
        } catch (JSONException e) {
            LogHelper.error("SmsSyncer", e);
            syncResult.stats.numParseExceptions++;
        } catch (IOException e) {
            LogHelper.error("SmsSyncer", e);
            syncResult.stats.numIoExceptions++;
        }
        return null;
    }

    /**
     * Reply list items are matched to idArray by position. An ok item with data.entry overwrites
     * the row with the server's values, and an ok item without it deletes the row. Errors 10008
     * and 20014 mark the row as error, and 32004 resets it once. Other errors leave it at
     * sync_state=1 and make the call return false. Returns false for any result other than "ok"
     * or any exception.
     */
    public boolean applyUploadResponse(JSONObject response, ArrayList<Long> idArray) {
        boolean result = false;
        try {
            // The opt getters return an empty string or 0 for a missing key, so a reply without
            // result falls to the final else and returns false.
            String resultStatus = response.optString("result");
            int resultCode = response.optInt("code");
            String resultDescription = response.optString("description");
            if (CommonConfig.verbose) {
                LogHelper.v("SmsSyncer", "result=" + resultStatus + " code=" + resultCode +
                        " description=" + resultDescription);
            }
            // Starts true once the header is read. Only a reply item with an unhandled error code,
            // a non-ok top-level result or an exception turns it false.
            result = true;

            int updateCount = 0, deleteCount = 0, skipCount = 0;

            if (resultStatus.equals("ok")) {
                JSONArray entries = response.getJSONObject("data").getJSONArray("list");

                if (CommonConfig.verbose) {
                    LogHelper.v("SmsSyncer", "Integrating " + entries.length() + " messages...");
                }

                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                for (int a = 0; a < entries.length(); ++a) {
                    // Relies on the reply list being in the same order as the request array; each
                    // item's index selects the row _id queued by buildUploadArray.
                    long id = idArray.get(a);
                    JSONObject resultItem = entries.getJSONObject(a);
                    String itemResult = resultItem.optString("result");
                    int itemCode = resultItem.optInt("code");
                    String itemDescription = resultItem.optString("description");
                    if (CommonConfig.verbose) {
                        LogHelper.v("SmsSyncer", "item id=" + id + " result=" + itemResult +
                                " code=" + itemCode +
                                " description=" + itemDescription);
                    }
                    if (itemResult.equals("ok")) {
                        // An ok item with an entry replaces the row's columns with the server's
                        // version. If that entry cannot be mapped, the row is marked sync_state 3
                        // instead.
                        if (resultItem.getJSONObject("data").has("entry")) {
                            JSONObject entry = resultItem.getJSONObject("data").getJSONObject("entry");
                            ContentValues cv = toContentValues(mResolver, mAccount, entry);
                            if (cv != null) {
                                // The addresses column is not written back here
                                cv.remove("addresses");
                                // The new message was merged into local database by server
                                // Mark the reserved item as downloaded
                                ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_SYNC_URI)
                                        .withValues(cv)
                                        .withSelection("sync_state=1 AND " +
                                                "_id=" + id, null).build());
                            } else {
                                // Binds the id as an argument instead of concatenating it; it
                                // matches the same row as the other selections.
                                ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_SYNC_URI)
                                        .withValue("sync_state", 3)
                                        .withSelection("sync_state=1 AND _id=?",
                                                new String[] {String.valueOf(id)}).build());
                            }
                            ++updateCount;
                            ++syncResult.stats.numUpdates;
                        } else {
                            // After confirmation that the new message is saved by server,
                            // Delete item from SMS provider
                            ops.add(ContentProviderOperation.newDelete(MmsSmsUris.SMS_SYNC_URI)
                                    .withSelection("sync_state=1 AND " +
                                            "_id=" + id, null).build());
                            ++syncResult.stats.numDeletes;
                            ++deleteCount;
                        }
                    } else if (itemResult.equals("error")) {
                        // Every error item counts as skipped whatever its code, including codes
                        // that end in the default branch.
                        ++skipCount;
                        ++syncResult.stats.numSkippedEntries;
                        switch(itemCode) {
                            case 10008:
                            case 20014:
                                // Mark the item as error
                                LogHelper.w("SmsSyncer", "Parameter error. Setting error flag.");
                                ContentValues cv = new ContentValues();
                                cv.put("sync_state", 3);
                                ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_SYNC_URI)
                                        .withValues(cv)
                                        .withSelection("sync_state=1 AND " +
                                                "_id=" + id, null).build());
                                break;
                            case 32004:
                                cv = new ContentValues();

                                // The first 32004 for a row clears its bind id, marker and source
                                // and sets sync_state 0, so a later upload call sends it as a new
                                // message. A repeat for the same _id within this instance marks it
                                // sync_state 3.
                                if (invalidBindIds.contains(id)) {
                                    LogHelper.e("SmsSyncer", "Repeated invalid bind id!");
                                    cv.put("sync_state", 3);
                                } else {
                                    invalidBindIds.add(id);
                                    LogHelper.w("SmsSyncer", "Invalid bind id. Resetting bind id.");
                                    cv.put("bind_id", 0);
                                    cv.put("marker", 0);
                                    cv.put("sync_state", 0);
                                    cv.put("source", (String) null);
                                }

                                ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_SYNC_URI)
                                        .withValues(cv)
                                        .withSelection("sync_state=1 AND " +
                                                "_id=" + id, null).build());
                                break;
                            default:
                                // The item's row stays at sync_state=1, but the batch for the
                                // other items still runs below.
                                result = false;
                                break;
                        }
                    }
                }

                // Applied once after all items, so a failure of the batch leaves every row of this
                // page at sync_state=1 and returns false.
                mResolver.applyBatch(SmsProviderContract.CONTENT_URI.getAuthority(), ops);

                if (CommonConfig.verbose) {
                    LogHelper.v("SmsSyncer", updateCount + " updated, " + deleteCount + " deleted and " + skipCount + " skipped.");
                }
            } else if (resultStatus.equals("error")) {
                // A top-level error applies nothing, so all rows of the page stay dirty.
                String reason = response.optString("reason");
                LogHelper.w("SmsSyncer", reason);
                result = false;
            } else {
                result = false;
            }
        } catch (JSONException e) {
            LogHelper.error("SmsSyncer", e);
            syncResult.stats.numParseExceptions++;
            result = false;
        } catch (RemoteException e) {
            LogHelper.error("SmsSyncer", e);
            result = false;
        } catch (OperationApplicationException e) {
            LogHelper.error("SmsSyncer", e);
            result = false;
        }

        return result;
    }

    /**
     * Maps one server entry to SMS provider columns, the reverse of toUploadJson. A deleted entry
     * yields only source, deleted, marker and account. Otherwise transport, status and folder
     * decide type, status and mx_status, and unknown combinations return null. The result includes
     * an addresses value, which applyUploadResponse removes before writing.
     */
    public static ContentValues toContentValues(ContentResolver resolver, Account mAccount, JSONObject entry) {
        ContentValues cv = new ContentValues();

        String source = entry.optString("id");
        String marker = entry.optString("tag");
        boolean deleted = entry.optBoolean("deleted");

        cv.put("source", source);
        cv.put("deleted", deleted);
        cv.put("marker", marker);
        cv.put("account", mAccount.name);

        if (deleted == false) {
            long bindId = entry.optLong("bindId");
            long simId = MmsSyncUtils.getSimIdForBind(resolver, bindId);

            int folder = entry.optInt("folder", 0);
            int status = entry.optInt("status", 0);

            long localTime = entry.optLong("localTime");
            long serverTime = entry.optLong("serverTime");
            String body = entry.optString("body");
            String address = entry.optString("address");
            String recipients = entry.optString("recipients");
            // An empty recipients value falls back to the address. The log passes the number
            // through toLoggableNumber rather than printing it as received.
            if (TextUtils.isEmpty(recipients)) {
                recipients = address;
                String formatted = PhoneNumberUtils2.toLoggableNumber(address, 1);
                LogHelper.e("SmsSyncer",
                        "Found empty recipients field for message "
                        + source + " to " + formatted);
            }
            // The server sends unread and the provider stores read, so the flag is inverted:
            // unread=false gives read 1.
            boolean read = entry.optBoolean("unread") == false;
            boolean locked = entry.optBoolean("locked");
            int transport = entry.optInt("transport");
            int type = -1;
            int mxStatus = -1;

            cv.put("bind_id", bindId);
            cv.put("sim_id", simId);

            // Transport 0 example: status 2 with folder 1 gives type 2, status 0 and mx_status 0,
            // the reverse of a sent row uploaded with local status 0. Status 2 in another folder
            // is only logged and still mapped, unlike the transport 1 branch, which returns null
            // for it.
            if (transport == 0) {
                switch (status) {
                    case 0:
                        cv.put("status", -1);
                        switch (folder) {
                            case 0:
                                type = 1;
                                mxStatus = 0;
                                break;
                            case 1:
                                type = 2;
                                mxStatus = 0;
                                break;
                            default:
                                LogHelper.w("SmsSyncer", "Cannot identify folder=" + folder);
                                return null;
                        }
                        break;
                    case 1:
                        cv.put("status", 64);
                        if (folder != 1) {
                            LogHelper.e("SmsSyncer", "A failed message isn't in sent folder");
                            return null;
                        }
                        type = 5;
                        mxStatus = 0;
                        break;
                    case 2:
                        cv.put("status", 0);
                        if (folder != 1) LogHelper.e("SmsSyncer", "A delivered message isn't in sent folder");
                        type = 2;
                        mxStatus = 0;
                        break;
                    case 5:
                        switch (folder) {
                            case 1:
                                type = 6;
                                cv.put("status", 32);
                                mxStatus = 196609;
                                break;
                            default:
                                LogHelper.w("SmsSyncer", "sending messages should be in sent folder");
                                return null;
                        }
                        break;
                    default:
                        LogHelper.w("SmsSyncer", "Cannot identify status=" + status + " for a normal message");
                        return null;
                }
            } else {
                // Any transport other than 0 is handled here. Status 3 is accepted in any folder
                // and always becomes type 2 with mx_status 256.
                switch (status) {
                    case 0:
                        cv.put("status", -1);
                        switch (folder) {
                            case 0:
                                type = 1;
                                mxStatus = 65537;
                                break;
                            case 1:
                                type = 2;
                                mxStatus = 16;
                                break;
                            default:
                                LogHelper.w("SmsSyncer", "Cannot identify folder=" + folder);
                                return null;
                        }
                        break;
                    case 2:
                        if (folder != 1) {
                            LogHelper.e("SmsSyncer", "A delivered message isn't in sent folder");
                            return null;
                        }
                        type = 2;
                        cv.put("status", 0);
                        mxStatus = 17;
                        break;
                    case 3:
                        cv.put("status", -1);
                        type = 2;
                        mxStatus = 256;
                        break;
                    default:
                        LogHelper.w("SmsSyncer", "Cannot identify status=" + status + " for a mx message");
                        return null;
                }
            }

            cv.put("type", type);
            cv.put("mx_status", mxStatus);
            cv.put("date", localTime);
            cv.put("date_sent", serverTime);
            cv.put("body", body);
            cv.put("address", address);
            cv.put("addresses", recipients);
            // Overwrites the boolean put earlier with 0; this branch runs only for entries that
            // are not deleted.
            cv.put("deleted", 0);
            cv.put("read", read ? 1 : 0);
            cv.put("locked", locked ? 1 : 0);
        }

        return cv;
    }

    /**
     * Applies a batch of provider operations in one call, logs the value
     * MmsSyncUtils.countBatchResults returns for the results, then clears the list so the caller
     * can fill it again. A null or empty list is ignored. Batch exceptions propagate to the caller
     * and leave the list uncleared.
     */
    public void applyDownloadedOperations(ArrayList<ContentProviderOperation> ops)
            throws OperationApplicationException, RemoteException {
        if (ops != null && ops.size() > 0) {
            LogHelper.v("SmsSyncer", "writeDownloadedSms"
                    + "    counts = " + MmsSyncUtils.countBatchResults(
                            mResolver.applyBatch(SmsProviderContract.CONTENT_URI.getAuthority(), ops), syncResult));
            ops.clear();
        }
    }
}
