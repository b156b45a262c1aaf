/*
 * Two-way sync of private address rows between the local message provider and the cloud.
 * uploadDirtyAddresses first moves every state 0 row to state 1. It then repeatedly sends up to
 * ten state 1 rows, built by buildUploadJson and buildEntryJson, and applies the per-item answers
 * through handleUploadResponse, which sets each answered row to state 2 or 3, sets it back to 0,
 * or deletes it. downloadAddresses then pages through server changes from a marker kept in system
 * settings and applies them through parseDownloadJson in batches of ten. The two halves share
 * syncTagBuffer: uploaded entry tags are collected there and sent as the download filter. Only
 * uploadDirtyAddresses creates that buffer, so it has to run first on the same instance.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.collect.Sets;

public class PrivateAddressesSyncer {
    /**
     * Columns are read by index: 0 row id, 1 server id, 2 tag, 3 deleted flag, 4 address.
     */
    private static final String[] PROJECTION = new String[]{"_id", "source", "marker", "deleted", "address"};
    // Comma separated tags of the entries uploaded in this sync, used as download filter
    private StringBuilder syncTagBuffer;
    private final Context mContext;
    private final Account mAccount;
    private final ContentResolver mResolver;
    private final ExtendedAuthToken authToken;
    private final SyncResult syncResult;
    /**
     * Server ids seen across all download pages handled by this instance. A repeat is only logged,
     * and its operation is still applied.
     */
    private final HashSet<String> seenSourceIds = Sets.newHashSet();

    public PrivateAddressesSyncer(Context context, ContentResolver resolver, Account account, ExtendedAuthToken token, SyncResult result) {
        this.mContext = context;
        this.mResolver = resolver;
        this.mAccount = account;
        this.authToken = token;
        this.syncResult = result;
    }

    /**
     * Returns true when all state 1 rows have been handled or a batch held nothing uploadable.
     * Returns false on interruption, a failed query, a failed request or response, or a failed
     * local batch. Each round re-queries state 1 rows, so progress depends on every answered row
     * leaving that state. The syncTags list ties each request position to its row id between
     * building and handling a batch.
     */
    public boolean uploadDirtyAddresses() {
        LogHelper.v("PrivateAddressesSyncer", "Start uploading...");
        ContentValues values = new ContentValues(1);
        values.put("sync_state", 1);
        // Promoting all state 0 rows up front fixes the set of rows for this run; rows set to 0
        // after this point wait for the next sync.
        this.mResolver.update(MmsSmsUris.THREAD_SYNC_URI, values, "sync_state=0", null);
        ArrayList<Long> syncTags = new ArrayList<>();
        this.syncTagBuffer = new StringBuilder();
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                LogHelper.w("PrivateAddressesSyncer", "Sync interrupted!");
                return false;
            }
            syncTags.clear();
            // Newest ten first. Rows answered in this round leave state 1, so the next pass
            // returns the following ones.
            Cursor c = this.mResolver.query(MmsSmsUris.THREAD_SYNC_URI, PROJECTION, "sync_state=1", null, "_id DESC LIMIT 10");
            if (c == null) {
                LogHelper.e("PrivateAddressesSyncer", "Failed to access dirty private addresses in database");
                this.syncResult.stats.numIoExceptions++;
                return false;
            }
            String data;
            try {
                LogHelper.v("PrivateAddressesSyncer", "Got " + c.getCount() + " dirty private addresses from database");
                if (c.getCount() == 0) {
                    LogHelper.v("PrivateAddressesSyncer", "No more dirty private addresses. Normal exit.");
                    break;
                }
                LogHelper.v("PrivateAddressesSyncer", "Making json data for dirty private addresses...");
                JSONArray req = buildUploadJson(c, syncTags);
                data = req != null ? req.toString() : null;
            } finally {
                c.close();
            }
            if (data == null) {
                LogHelper.e("PrivateAddressesSyncer", "null data string");
                return false;
            } else if (data.equals("[]")) {
                LogHelper.v("PrivateAddressesSyncer", "No uploadable items.");
                return true;
            } else {
                String resp = MmsSyncUtils.sendUpdateRequest(this.mAccount, this.authToken, this.syncResult, data);
                if (TextUtils.isEmpty(resp)) {
                    LogHelper.w("PrivateAddressesSyncer", "No response from server. Bail.");
                    return false;
                }
                MmsLog.verbose("Parsing server update for uploaded private addresses...");
                try {
                    if (!handleUploadResponse(new JSONObject(resp), syncTags)) {
                        return false;
                    }
                } catch (JSONException e) {
                    LogHelper.error("PrivateAddressesSyncer", e);
                    this.syncResult.stats.numParseExceptions++;
                    return false;
                }
            }
        }
        // Drops the trailing comma left by the appends in handleUploadResponse; for example
        // "41,57," becomes "41,57".
        if (this.syncTagBuffer.length() > 0) {
            this.syncTagBuffer.setLength(this.syncTagBuffer.length() - 1);
        }
        return true;
    }

    /**
     * Turns at most ten cursor rows into request objects and appends each row id to syncTags in
     * the same order, so response item n maps back to syncTags[n]. Rows whose entry cannot be
     * built are set to state 3 in one batch. If that batch fails, the whole request is discarded
     * by returning null, which the caller treats as fatal.
     */
    public JSONArray buildUploadJson(Cursor c, ArrayList<Long> syncTags) {
        c.moveToPosition(-1);
        JSONArray req = new JSONArray();
        syncTags.clear();
        int i = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // i counts only valid entries, though the caller's query already limits the cursor to ten
        // rows.
        while (c.moveToNext() && i < 10) {
            long id = c.getLong(0);
            JSONObject js = buildEntryJson(c);
            if (js != null) {
                LogHelper.v("PrivateAddressesSyncer", "Uploadable private address " + id + ". Mark as syncing.");
                syncTags.add(Long.valueOf(id));
                req.put(js);
                i++;
            } else {
                LogHelper.e("PrivateAddressesSyncer", "Invalid private address " + id + ". Mark as error.");
                operations.add(ContentProviderOperation.newUpdate(MmsSmsUris.THREAD_SYNC_URI).withValue("sync_state", Integer.valueOf(3)).withSelection("sync_state=1 AND _id=" + id, null).build());
            }
        }
        try {
            this.mResolver.applyBatch("com.xiaomi.mms.providers.MmsSmsProvider", operations);
        } catch (RemoteException e) {
            LogHelper.error("PrivateAddressesSyncer", e);
            req = null;
        } catch (OperationApplicationException e2) {
            LogHelper.error("PrivateAddressesSyncer", e2);
            req = null;
        }
        return req;
    }

    /**
     * Builds one request object with a path and params. A deleted row that already has a server id
     * becomes a delete call whose params are an empty object; a deleted row with source "a1", for
     * example, posts to .../priaddr/a1/delete. Any other row, including a deleted row without a
     * server id, is sent as an entry with the server id when known, the row tag as tag, the
     * address as recipients and date 0. A JSON error counts a parse exception and returns null.
     */
    public JSONObject buildEntryJson(Cursor c) {
        boolean deleted = c.getInt(3) > 0;
        String source = c.getString(1);
        JSONObject data = new JSONObject();
        try {
            String path;
            if (deleted && source != null) {
                path = String.format("/mic/sms/v2/user/%s/priaddr/%s/delete", this.mAccount.name, source);
            } else {
                long marker = c.getLong(2);
                String address = c.getString(4);
                JSONObject entry = new JSONObject();
                if (source != null) {
                    entry.put("id", source);
                }
                entry.put("tag", marker);
                entry.put("recipients", address);
                entry.put("date", 0);
                path = String.format("/mic/sms/v2/user/%s/priaddr", this.mAccount.name);
                data.put("entry", entry);
            }
            JSONObject js = new JSONObject();
            js.put("path", path);
            if (data != null) {
                js.put("params", data);
            }
            return js;
        } catch (JSONException e) {
            LogHelper.error("PrivateAddressesSyncer", e);
            this.syncResult.stats.numParseExceptions++;
            return null;
        }
    }

    /**
     * List item n answers request n, whose row id is syncTags[n]. An ok with an entry stores the
     * server id and tag and sets state 2. An ok without an entry deletes the local row. An error
     * with code 10008 or 20014 sets state 3, and other errors set the row back to state 0 for a
     * later run. A top-level result other than ok or error returns true and changes nothing. All
     * row writes go in one batch; a failure returns false.
     */
    public boolean handleUploadResponse(JSONObject resp, ArrayList<Long> syncTags) {
        try {
            String result = resp.optString("result");
            LogHelper.v("PrivateAddressesSyncer", "result=" + result + " code=" + resp.optInt("code") + " description=" + resp.optString("description"));
            if (result.equals("ok")) {
                JSONArray arr = resp.getJSONObject("data").getJSONArray("list");
                int updated = 0;
                int removed = 0;
                int skipped = 0;
                LogHelper.v("PrivateAddressesSyncer", "Integrating " + arr.length() + " private addresses...");
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (int records = 0; records < arr.length(); records++) {
                    // Relies on the server list being in the same order as the request.
                    long id = ((Long) syncTags.get(records)).longValue();
                    JSONObject item = arr.getJSONObject(records);
                    String itemResult = item.optString("result");
                    int code = item.optInt("code");
                    LogHelper.v("PrivateAddressesSyncer", "item id=" + id + " result=" + itemResult + " code=" + code + " description=" + item.optString("description"));
                    if (itemResult.equals("ok")) {
                        String whereClause;
                        if (item.getJSONObject("data").has("entry")) {
                            JSONObject entry = item.getJSONObject("data").getJSONObject("entry");
                            ContentValues values = toContentValues(entry);
                            // When the entry lacks a field, the row is marked as an error (state
                            // 3), though the item is still counted as updated.
                            if (values != null) {
                                long marker = entry.getLong("tag");
                                // The tag goes into the download filter; for example, tag 57
                                // appends "57,".
                                this.syncTagBuffer.append(marker).append(',');
                                whereClause = "sync_state=1 AND _id=" + id;
                                // The selection still requires state 1, so a row that has left
                                // that state by the time the batch runs is not touched.
                                operations.add(ContentProviderOperation.newUpdate(MmsSmsUris.THREAD_SYNC_URI).withValues(values).withSelection(whereClause, null).build());
                            } else {
                                operations.add(ContentProviderOperation.newUpdate(MmsSmsUris.THREAD_SYNC_URI).withValue("sync_state", Integer.valueOf(3)).withSelection("sync_state=1 AND _id=?", new String[] {String.valueOf(id)}).build());
                            }
                            updated++;
                            this.syncResult.stats.numUpdates++;
                        } else {
                            // An ok without an entry removes the local row, but its tag is still
                            // recorded for the download filter.
                            long marker2 = item.getJSONObject("data").getLong("tag");
                            this.syncTagBuffer.append(marker2).append(',');
                            whereClause = "sync_state=1 AND _id=" + id;
                            operations.add(ContentProviderOperation.newDelete(MmsSmsUris.THREAD_SYNC_URI).withSelection(whereClause, null).build());
                            this.syncResult.stats.numDeletes++;
                            removed++;
                        }
                    } else if (itemResult.equals("error")) {
                        skipped++;
                        this.syncResult.stats.numSkippedEntries++;
                        switch (code) {
                            case 10008:
                            case 20014:
                                LogHelper.w("PrivateAddressesSyncer", "Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("sync_state", Integer.valueOf(3));
                                String whereClause = "sync_state=1 AND _id=" + id;
                                operations.add(ContentProviderOperation.newUpdate(MmsSmsUris.THREAD_SYNC_URI).withValues(values).withSelection(whereClause, null).build());
                                break;
                            default:
                                ContentValues retryValues = new ContentValues();
                                retryValues.put("sync_state", Integer.valueOf(0));
                                operations.add(ContentProviderOperation.newUpdate(MmsSmsUris.THREAD_SYNC_URI).withValues(retryValues).withSelection("sync_state=1 AND _id=?", new String[] {String.valueOf(id)}).build());
                                break;
                        }
                    }
                }
                // Writes are applied only after the whole list has been read, so a JSON error
                // partway through leaves every row in state 1.
                this.mResolver.applyBatch("com.xiaomi.mms.providers.MmsSmsProvider", operations);
                LogHelper.v("PrivateAddressesSyncer", updated + " updated, " + removed + " deleted and " + skipped + " skipped.");
            } else if (result.equals("error")) {
                LogHelper.w("PrivateAddressesSyncer", resp.optString("reason"));
                return false;
            }
            return true;
        } catch (JSONException e) {
            LogHelper.error("PrivateAddressesSyncer", e);
            this.syncResult.stats.numParseExceptions++;
            return false;
        } catch (RemoteException e2) {
            LogHelper.error("PrivateAddressesSyncer", e2);
            return false;
        } catch (OperationApplicationException e3) {
            LogHelper.error("PrivateAddressesSyncer", e3);
            return false;
        }
    }

    /**
     * Maps a server entry to row values and marks the row as synced with state 2; a missing id,
     * tag or recipients field returns null. Used for both upload answers and downloaded entries.
     */
    public ContentValues toContentValues(JSONObject entry) {
        ContentValues values = new ContentValues();
        try {
            String sourceId = entry.getString("id");
            String marker = entry.getString("tag");
            String address = entry.getString("recipients");
            values.put("source", sourceId);
            values.put("marker", marker);
            values.put("address", address);
            values.put("sync_state", Integer.valueOf(2));
            return values;
        } catch (JSONException e) {
            LogHelper.error("PrivateAddressesSyncer", e);
            return null;
        }
    }

    /**
     * Pages through server changes from the stored marker, or "0" when none is stored, until the
     * server returns the same syncTag that was requested. Fetch failures return false. An empty
     * response, or a page that cannot be parsed or applied, ends the loop but still returns true.
     */
    public boolean downloadAddresses() {
        LogHelper.v("PrivateAddressesSyncer", "Start downloading...");
        // Starting oldMarker at "-1" makes the first pass run whenever the stored marker is
        // anything else.
        String oldMarker = "-1";
        String newMarker = Settings.System.getString(this.mResolver, "mms_private_address_marker");
        if (newMarker == null) {
            newMarker = "0";
        }
        String marker = newMarker;
        // Keep fetching until the server hands back the tag we asked with
        while (!TextUtils.equals(oldMarker, marker)) {
            if (Thread.currentThread().isInterrupted()) {
                LogHelper.w("PrivateAddressesSyncer", "Sync interrupted!");
                return false;
            }
            LogHelper.v("PrivateAddressesSyncer", "Syncing from " + marker);
            String path = String.format("/mic/sms/v2/user/%s/priaddr", this.mAccount.name);
            String resp;
            try {
                // fetchUpdates drops the filter when the buffer is empty or 512 characters or
                // longer.
                resp = MmsSyncUtils.fetchUpdates(MmsSmsUris.CLOUD_BASE_URL + path, this.authToken, this.mAccount, marker, this.syncTagBuffer.toString());
            } catch (IOException e) {
                LogHelper.error("PrivateAddressesSyncer", e);
                this.syncResult.stats.numIoExceptions++;
                return false;
            } catch (IllegalBlockSizeException e3) {
                LogHelper.error("PrivateAddressesSyncer", e3);
                this.syncResult.stats.numParseExceptions++;
                return false;
            } catch (BadPaddingException e4) {
                LogHelper.error("PrivateAddressesSyncer", e4);
                this.syncResult.stats.numParseExceptions++;
                return false;
            }
            if (TextUtils.isEmpty(resp)) {
                LogHelper.w("PrivateAddressesSyncer", "No response from server. Bail.");
                break;
            }
            LogHelper.v("PrivateAddressesSyncer", "Parsing downloaded private addresses...");
            try {
                JSONObject json = new JSONObject(resp);
                if (!parseDownloadJson(json)) {
                    break;
                }
                oldMarker = marker;
                // The marker is saved after every applied page, so a later run resumes from there.
                // For example, asking with "0" and getting "57" loops again with "57", and getting
                // "57" back then ends the loop.
                marker = json.getJSONObject("data").getString("syncTag");
                Settings.System.putString(this.mResolver, "mms_private_address_marker", marker);
                LogHelper.v("PrivateAddressesSyncer", oldMarker + " to " + marker);
            } catch (JSONException e22) {
                LogHelper.error("PrivateAddressesSyncer", e22);
                this.syncResult.stats.numParseExceptions++;
                break;
            }
        }
        return true;
    }

    /**
     * Applies one downloaded page. Entries whose status is anything but "normal" delete the local
     * rows with that server id; all others are inserted through the insert uri with state 2 values
     * from toContentValues. Operations are flushed every ten and once more at the end, so an
     * exception loses only the unflushed ones. Returns false on an error result or any JSON or
     * batch failure, which ends the download loop. A result other than ok or error returns true
     * with nothing applied.
     */
    public boolean parseDownloadJson(JSONObject resp) {
        try {
            String result = resp.optString("result");
            LogHelper.v("PrivateAddressesSyncer", "result=" + result + " code=" + resp.optInt("code") + " description=" + resp.optString("description"));
            if (result.equals("ok")) {
                JSONArray arr = resp.getJSONObject("data").getJSONArray("entries");
                LogHelper.v("PrivateAddressesSyncer", "Integrating " + arr.length() + " private addresses downloaded.");
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    // A missing status also counts as deleted, since optString yields an empty
                    // string.
                    boolean deleted = !"normal".equals(item.optString("status"));
                    String sourceId = item.optString("id");
                    if (this.seenSourceIds.contains(sourceId)) {
                        LogHelper.e("PrivateAddressesSyncer", "duplicated source id " + sourceId);
                    } else {
                        this.seenSourceIds.add(sourceId);
                    }
                    if (deleted) {
                        // Without a server id there is no row to match, so the entry is only
                        // logged.
                        if (!TextUtils.isEmpty(sourceId)) {
                            operations.add(ContentProviderOperation.newDelete(MmsSmsUris.THREAD_SYNC_URI).withSelection("source=?", new String[]{sourceId}).build());
                        } else {
                            LogHelper.w("PrivateAddressesSyncer", "parseDownloadJson: Downloaded an deleted entry with source==null");
                        }
                    } else {
                        operations.add(ContentProviderOperation.newInsert(MmsSmsUris.THREAD_INSERT_URI).withValues(toContentValues(item)).build());
                    }
                    if (operations.size() >= 10) {
                        applyBatchOperations(operations);
                    }
                }
                applyBatchOperations(operations);
            } else if (result.equals("error")) {
                LogHelper.w("PrivateAddressesSyncer", resp.optString("reason"));
                return false;
            }
            return true;
        } catch (JSONException e) {
            LogHelper.error("PrivateAddressesSyncer", e);
            this.syncResult.stats.numParseExceptions++;
            return false;
        } catch (RemoteException e2) {
            LogHelper.error("PrivateAddressesSyncer", e2);
            return false;
        } catch (OperationApplicationException e22) {
            LogHelper.error("PrivateAddressesSyncer", e22);
            return false;
        }
    }

    /**
     * Applies the pending operations, logs the per-action tallies from countBatchResults and
     * empties the list so the caller can keep adding to it. If applyBatch throws, the list is not
     * cleared and the exception reaches the caller.
     */
    public void applyBatchOperations(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException, RemoteException {
        ContentProviderResult[] results = this.mResolver.applyBatch("com.xiaomi.mms.providers.MmsSmsProvider", operations);
        LogHelper.v("PrivateAddressesSyncer", "" + MmsSyncUtils.countBatchResults(results, this.syncResult));
        operations.clear();
    }
}
