/*
 * Syncs sticky-thread state between the local thread table (SIM_SIMPLE_URI) and the cloud.
 * uploadDirtyThreads must run first: it moves state-0 rows to state 1, sends them in batches of up
 * to ten, writes the server replies back into the rows, and collects the returned tags in
 * uploadedTagIds. downloadThreads then sends that tag list with the stored marker and applies the
 * downloaded changes page by page, until the marker stops changing. Row progress lives in
 * sync_state: 1 pending, 2 after server confirmation, 3 on error, 4 when there is nothing to
 * upload. One instance serves one pass, since seenSourceIds and uploadedTagIds persist across
 * calls.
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
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsContract;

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

public class ThreadsSyncer {
    /**
     * Column order matters: the code reads index 0 as id, 1 as source, 2 as marker and 3 as
     * stick_time.
     */
    private static final String[] THREAD_PROJECTION = {
            "_id", "source", "marker", "stick_time"
    };
    /**
     * Collects every source id seen across downloaded pages; duplicates are only logged and still
     * applied.
     */
    private final HashSet<String> seenSourceIds = com.google.android.collect.Sets.newHashSet();
    private final Context mContext;
    private final ContentResolver mResolver;
    private final Account mAccount;
    private final ExtendedAuthToken authToken;
    private final SyncResult syncResult;
    /**
     * Comma-separated tags confirmed during upload; it is created by uploadDirtyThreads, so
     * downloadThreads needs that call first.
     */
    private StringBuilder uploadedTagIds;

    public ThreadsSyncer(Context context, ContentResolver resolver, Account account, ExtendedAuthToken token, SyncResult syncresult) {
        mContext = context;
        mResolver = resolver;
        mAccount = account;
        authToken = token;
        syncResult = syncresult;
    }

    public boolean uploadDirtyThreads() {
        LogHelper.verbose("ThreadsSyncer", "Start uploading...");
        ContentValues contentvalues = new ContentValues(1);
        contentvalues.put("sync_state", Integer.valueOf(1));
        // Every row with sync_state 0 is moved to 1, which makes it eligible for the batch queries
        // below.
        mResolver.update(MmsSmsUris.SIM_SIMPLE_URI, contentvalues, "sync_state=0", null);
        uploadedTagIds = new StringBuilder();

        // Each pass handles at most ten rows. The loop ends only through a return or thread
        // interruption.
        while(!Thread.currentThread().isInterrupted()) {
            ArrayList<Long> dirtyIds = new ArrayList<Long>();
            // Takes the ten newest pending rows. Each batch moves its rows out of state 1, so the
            // next query returns the following ones.
            Cursor dirtyThreads = mResolver.query(MmsSmsUris.SIM_SIMPLE_URI, THREAD_PROJECTION, "sync_state=1", null,
                    "date DESC LIMIT 10");
            if (dirtyThreads == null) {
                LogHelper.error("ThreadsSyncer", "Failed to access dirty threads info in database");
                syncResult.stats.numIoExceptions++;
                return false;
            }

            String jsonData;
            try {
                LogHelper.verbose("ThreadsSyncer", "Got " + dirtyThreads.getCount() + " dirty threads from database");
                // The trailing comma is trimmed only on this normal exit; for example "5,7,"
                // becomes "5,7" before downloadThreads sends it.
                if (dirtyThreads.getCount() == 0) {
                    LogHelper.verbose("ThreadsSyncer", "No more dirty threads. Normal exit.");
                    if (uploadedTagIds.length() > 0) {
                        uploadedTagIds.setLength(uploadedTagIds.length() - 1);
                    }
                    return true;
                }
                LogHelper.verbose("ThreadsSyncer", "Making json data for dirty threads...");
                JSONArray uploadJson = buildUploadJson(dirtyThreads, dirtyIds);
                // null means buildUploadJson could not apply its state updates.
                jsonData = uploadJson == null ? null : uploadJson.toString();
            } finally {
                dirtyThreads.close();
            }

            if (jsonData == null) {
                LogHelper.error("ThreadsSyncer", "null data string");
                return false;
            }
            // An empty array means every row in this batch was marked 3 or 4. The method returns
            // true right away, without querying again.
            if (jsonData.equals("[]")) {
                LogHelper.verbose("ThreadsSyncer", "No uploadable items.");
                return true;
            }

            // The whole batch goes out as one request; an empty reply stops the upload with false.
            String jsonResponse = MmsSyncUtils.sendUpdateRequest(mAccount, authToken, syncResult, jsonData);
            if (TextUtils.isEmpty(jsonResponse)) {
                LogHelper.verbose("ThreadsSyncer", "No response from server. Bail.");
                return false;
            }

            LogHelper.verbose("ThreadsSyncer", "Parsing server update for uploaded threads...");
            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonResponse);
            } catch (JSONException e) {
                LogHelper.error("ThreadsSyncer", e);
                syncResult.stats.numParseExceptions++;
                return false;
            }

            // The response list is matched to dirtyIds by position. A false result stops the loop,
            // and rows not yet sent remain in state 1.
            if (!integrateUploadResponse(obj, dirtyIds)) {
                return false;
            }
        }

        LogHelper.verbose("ThreadsSyncer", "Sync interrupted!");
        return false;
    }

    public JSONArray buildUploadJson(Cursor dirtyThreads, ArrayList<Long> outIds) {
        // Rewinds the cursor so every row is visited even if it was read before.
        dirtyThreads.moveToPosition(-1);
        JSONArray jsonarray = new JSONArray();
        outIds.clear();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int count = 0;
        // The count check repeats the query's LIMIT 10. Rows marked 3 or 4 do not count toward it.
        while(dirtyThreads.moveToNext() && count < 10) {
            long threadId = dirtyThreads.getLong(0);

            if (!hasUploadableData(dirtyThreads)) {
                LogHelper.verbose("ThreadsSyncer", "Unuploadable thread " + threadId);
                // Every update also requires sync_state=1, so a row whose state changed meanwhile
                // is left untouched.
                ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                        .withValue("sync_state", Integer.valueOf(4))
                        .withSelection("sync_state=1 AND _id=" + threadId, null)
                        .build());
            } else {
                JSONObject threadObj = buildUploadItem(dirtyThreads);
                if (threadObj == null) {
                    LogHelper.error("ThreadsSyncer", "Invalid thread " + threadId + ". Mark as error.");
                    ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                            .withValue("sync_state", Integer.valueOf(3))
                            .withSelection("sync_state=1 AND _id=" + threadId, null)
                            .build());
                } else {
                    LogHelper.verbose("ThreadsSyncer", "Uploadable thread " + threadId + ". Mark as syncing.");
                    outIds.add(threadId);
                    jsonarray.put(threadObj);
                    count++;
                }
            }
        }

        try {
            // The state-3/4 updates are applied before any upload. A batch failure turns the
            // result into null, which makes the caller abort.
            mResolver.applyBatch(MmsSmsContract.CONTENT_URI.getAuthority(), ops);
        } catch (RemoteException e) {
            LogHelper.error("ThreadsSyncer", e);
            jsonarray = null;
        } catch (OperationApplicationException e) {
            LogHelper.error("ThreadsSyncer", e);
            jsonarray = null;
        }
        return jsonarray;
    }

    private boolean hasUploadableData(Cursor dirtyThreads) {
        String sourceId = dirtyThreads.getString(1);
        long stickyTime = dirtyThreads.getLong(3);
        // A row is uploadable if it already has a server id or is currently stuck (stick_time
        // non-zero).
        return !TextUtils.isEmpty(sourceId) || stickyTime != 0;
    }

    public JSONObject buildUploadItem(Cursor dirtyThreads) {
        JSONObject result;
        long threadId = dirtyThreads.getLong(0);
        long stickyTime = dirtyThreads.getLong(3);
        String sourceId = dirtyThreads.getString(1);
        long marker = dirtyThreads.getLong(2);
        JSONObject params = new JSONObject();
        try {
            String path;
            // An unstuck row with a server id becomes a delete request with empty params, e.g.
            // source "abc" gives ".../stickythread/abc/delete". Any other case becomes an
            // add/update entry, and a row without a source omits id and tag.
            if (stickyTime == 0 && sourceId != null) {
                path = String.format("/mic/sms/v2/user/%s/stickythread/%s/delete",
                        mAccount.name, sourceId);
            } else {
                path = String.format("/mic/sms/v2/user/%s/stickythread", mAccount.name);
                JSONObject entry = new JSONObject();
                if (sourceId != null) {
                    entry.put("id", sourceId);
                    entry.put("tag", marker);
                }
                // An IOException while fetching recipients makes this item null, so the row is
                // marked 3.
                entry.put("recipients", MmsSyncUtils.getThreadAddresses(mResolver, threadId, syncResult));
                entry.put("date", stickyTime);
                params.put("entry", entry);
            }

            result = new JSONObject();
            result.put("path", path);
            result.put("params", params);
        } catch (JSONException e) {
            LogHelper.error("ThreadsSyncer", e);
            syncResult.stats.numParseExceptions++;
            result = null;
        } catch (IOException e) {
            LogHelper.error("ThreadsSyncer", e);
            syncResult.stats.numIoExceptions++;
            result = null;
        }
        return result;
    }

    public boolean integrateUploadResponse(JSONObject obj, ArrayList<Long> ids) {
        boolean result = true;
        try {
            String status = obj.optString("result");
            LogHelper.verbose("ThreadsSyncer",
                    "" + "result=" + status + " code=" + obj.optInt("code") + " description=" +
                    obj.optString("description"));
            // A status other than "ok" or "error" leaves result true and applies nothing.
            if (status.equals("ok")) {
                JSONObject data = obj.getJSONObject("data");
                JSONArray entries = data.getJSONArray("list");
                int updates = 0;
                int deletions = 0;
                int skips = 0;

                LogHelper.verbose("ThreadsSyncer", "Integrating " + entries.length() + " threads...");
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < entries.length(); i++) {
                    // Assumes the server list has the same order as the uploaded batch, so entry i
                    // belongs to dirtyIds[i].
                    long threadId = ids.get(i);
                    JSONObject jsonobject1 = entries.getJSONObject(i);
                    String s3 = jsonobject1.optString("result");
                    int retCode = jsonobject1.optInt("code");
                    LogHelper.verbose("ThreadsSyncer", "item id=" + threadId + " result=" + s3 + " code=" + retCode + " description=" + jsonobject1.optString("description"));
                    if (s3.equals("ok")) {
                        // A reply with an entry confirms an add/update; a reply without one
                        // confirms a delete and carries only the tag.
                        if (jsonobject1.getJSONObject("data").has("entry")) {
			    
                            JSONObject entry = jsonobject1.getJSONObject("data").getJSONObject("entry");
                            ContentValues contentvalues = entryToValues(entry);
                            if (contentvalues != null) {
                                // The returned tag is recorded so the download can send it along
                                // with the marker.
                                long tagId = entry.getLong("tag");
                                uploadedTagIds.append(tagId);
                                uploadedTagIds.append(',');
                                ops.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                                        .withValues(contentvalues)
                                        .withSelection("sync_state=1 AND _id=" + threadId, null)
                                        .build());
                            } else {
                                ops.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                                        .withValue("sync_state", Integer.valueOf(3))
                                        .withSelection("sync_state=1 AND _id=?", new String[] {String.valueOf(threadId)})
                                        .build());
                            }
                            // Counted even when entryToValues returned null and the row was
                            // marked as an error (3).
                            updates++;
                            syncResult.stats.numUpdates++;
                        } else {
                            // A confirmed delete leaves the row local but clears stick_time,
                            // stores the tag as marker and sets state 2.
                            long tagId = jsonobject1.getJSONObject("data").getLong("tag");
                            uploadedTagIds.append(tagId);
                            uploadedTagIds.append(',');
                            ops.add(ContentProviderOperation
                                    .newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                                    .withSelection("sync_state=1 AND _id="
                                            + threadId, null)
                                    .withValue("stick_time", "0")
                                    .withValue("marker", String.valueOf(tagId))
                                    .withValue("sync_state", Integer.valueOf(2))
                                    .build());
                            syncResult.stats.numDeletes++;
                            deletions++;
                        }
                    } else if (s3.equals("error")) {
                        skips++;
                        syncResult.stats.numSkippedEntries++;
                        // These two codes mark the row 3 so it is not retried. Any other error
                        // code leaves the row in state 1 and makes the method return false once
                        // the batch is applied.
                        switch (retCode) {
                            case 10008:
                            case 20014:
                                LogHelper.verbose("ThreadsSyncer", "Parameter error. Setting error flag.");
                                ContentValues values = new ContentValues();
                                values.put("sync_state", Integer.valueOf(3));
                                ops.add(ContentProviderOperation
                                        .newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                                        .withValues(values)
                                        .withSelection("sync_state=1 AND _id=" + threadId, null)
                                        .build());
                                break;
                            default:
                                result = false;
                                break;
                        }
                    }
                }

                // All row updates from this response are applied together in one batch.
                mResolver.applyBatch(MmsSmsContract.CONTENT_URI.getAuthority(), ops);
                LogHelper.verbose("ThreadsSyncer", updates + " updated, " + deletions
                        + " deleted and " + skips + " skipped.");
            } else if (status.equals("error")) {
                LogHelper.verbose("ThreadsSyncer", obj.optString("reason"));
                result = false;
            }
        } catch (JSONException e) {
            LogHelper.error("ThreadsSyncer", e);
            syncResult.stats.numParseExceptions++;
            result = false;
        } catch (RemoteException e) {
            LogHelper.error("ThreadsSyncer", e);
            result = false;
        } catch (OperationApplicationException e) {
            LogHelper.error("ThreadsSyncer", e);
            result = false;
        }

        return result;
    }

    /**
     * Both id and tag are required, and a missing one returns null. date falls back to 0, which
     * means not stuck.
     */
    public ContentValues entryToValues(JSONObject jsonobject) {
        ContentValues contentvalues = new ContentValues();
        try {
            String sId = jsonobject.getString("id");
            String tag = jsonobject.getString("tag");
            long stickTime = jsonobject.optLong("date", 0L);
            contentvalues.put("source", sId);
            contentvalues.put("marker", tag);
            contentvalues.put("stick_time", Long.valueOf(stickTime));
            contentvalues.put("sync_state", Integer.valueOf(2));
        } catch (JSONException e1) {
            LogHelper.error("ThreadsSyncer", e1);
            return null;
        }

        return contentvalues;
    }

    public boolean downloadThreads() {
        LogHelper.verbose("ThreadsSyncer", "Start downloading...");

        // "-1" never equals a stored or default marker, so the loop runs at least once.
        String syncMarker = "-1";
        // Marker of the last downloaded page, kept in system settings; "0" when none is stored.
        String downloadMarker = Settings.System.getString(mResolver, "mms_thread_marker");
        if (downloadMarker == null) {
            downloadMarker = "0";
        }

        // Keeps downloading until the server returns the same marker again
        while (!TextUtils.equals(downloadMarker, syncMarker)) {
            if (Thread.currentThread().isInterrupted()) {
                LogHelper.verbose("ThreadsSyncer", "Sync interrupted!");
                return false;
            }

            LogHelper.verbose("ThreadsSyncer", "Syncing from " + downloadMarker);
            String response;
            try {
                response = MmsSyncUtils.fetchUpdates(MmsSmsUris.CLOUD_BASE_URL +
                        String.format("/mic/sms/v2/user/%s/stickythread", mAccount.name), authToken, mAccount, downloadMarker, uploadedTagIds.toString());
            } catch (IOException e) {
                LogHelper.error("ThreadsSyncer", e);
                syncResult.stats.numIoExceptions++;
                return false;
            } catch (IllegalBlockSizeException e) {
                LogHelper.error("ThreadsSyncer", e);
                syncResult.stats.numParseExceptions++;
                return false;
            } catch (BadPaddingException e) {
                LogHelper.error("ThreadsSyncer", e);
                syncResult.stats.numParseExceptions++;
                return false;
            }

            // The marker stays the same on an empty reply, a parse failure or a failed
            // integration. That makes the loop exit and still return true. For example, "0" then
            // syncTag "15" stores 15 and loops; a reply with "15" again ends the loop.
            String nextMarker = downloadMarker;
            if (!TextUtils.isEmpty(response)) {
                LogHelper.verbose("ThreadsSyncer", "Parsing downloaded threads...");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (integrateDownloadedThreads(jsonObject)) {
                        nextMarker = jsonObject.getJSONObject("data").getString("syncTag");
                        // The marker is saved after each page, so a later pass resumes from the
                        // last integrated page.
                        Settings.System.putString(mResolver, "mms_thread_marker", nextMarker);
                        LogHelper.verbose("ThreadsSyncer", downloadMarker + " to" + " " + nextMarker);
                    }
                } catch (JSONException e) {
                    LogHelper.error("ThreadsSyncer", e);
                    syncResult.stats.numParseExceptions++;
                }
            } else {
                LogHelper.verbose("ThreadsSyncer", "No response from server. Bail.");
            }
            syncMarker = downloadMarker;
            downloadMarker = nextMarker;
        }

        return true;
    }

    public boolean integrateDownloadedThreads(JSONObject jsonobject) {
        boolean flag = true;
        try {

            String status = jsonobject.optString("result");
            LogHelper.verbose("ThreadsSyncer", "" + "result=" + status + " code=" +
                    jsonobject.optInt("code") + " description=" + jsonobject.optString("description"));

            if (status.equals("ok")) {
                JSONObject jsonData = jsonobject.getJSONObject("data");
                JSONArray threads = jsonData.getJSONArray("entries");
                LogHelper.verbose("ThreadsSyncer", "Integrating " + threads.length() + " threads downloaded.");

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ContentValues stickTimeClearValues = new ContentValues(1);
                stickTimeClearValues.put("stick_time", Integer.valueOf(0));
                for (int i = 0; i < threads.length(); i++) {
                    JSONObject thread = threads.getJSONObject(i);

                    // Any status other than "normal", including a missing one, is treated as a
                    // deletion.
                    boolean isDeleted = !"normal".equals(thread.optString("status"));
                    String sourceId = thread.optString("id");
                    if (seenSourceIds.contains(sourceId)) {
                        LogHelper.error("ThreadsSyncer", "duplicated source id " + sourceId);
                    } else {
                        seenSourceIds.add(sourceId);
                    }

                    if (isDeleted) {
                        if (!TextUtils.isEmpty(sourceId)) {
                            // A deletion only clears stick_time on rows with that source; no row
                            // is removed.
                            ops.add(ContentProviderOperation.newUpdate(MmsSmsUris.SIM_SIMPLE_URI)
                                    .withSelection("source=?", new String[]{sourceId})
                                    .withValues(stickTimeClearValues)
                                    .build());
                        } else {
                            LogHelper
                                    .verbose("ThreadsSyncer",
                                            "parseDownloadJson: Downloaded an deleted entry with source==null");
                        }
                    } else {
                        // The recipients string travels as a query parameter on the insert URI,
                        // and the provider resolves the thread from it.
                        Uri uri = MmsSmsUris.SIM_INSERT_URI.buildUpon()
                                .appendQueryParameter("recipient", thread.getString("recipients"))
                                .build();
                        ContentValues values = entryToValues(thread);
                        ops.add(ContentProviderOperation.newInsert(uri)
                                .withValues(values)
                                .build());
                    }

                    // Flushes every ten operations to keep batches small; applyOperations empties
                    // the list afterwards.
                    if (ops.size() >= 10) {
                        applyOperations(ops);
                    }
                }

                // Applies the remaining operations; an empty list is still passed to applyBatch.
                applyOperations(ops);
            } else if (status.equals("error")) {
                LogHelper.verbose("ThreadsSyncer", jsonobject.optString("reason"));
                flag = false;
            }
        } catch (JSONException e) {
            LogHelper.error("ThreadsSyncer", e);
            syncResult.stats.numParseExceptions++;
            flag = false;
        } catch (RemoteException e) {
            LogHelper.error("ThreadsSyncer", e);
            flag = false;
        } catch (OperationApplicationException e) {
            LogHelper.error("ThreadsSyncer", e);
            flag = false;
        }

        return flag;
    }

    public void applyOperations(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException, RemoteException {
        // The log message shows the counts that countBatchResults derives from the batch results
        // and the sync stats.
        ContentProviderResult[] results = mResolver.applyBatch(MmsSmsContract.CONTENT_URI.getAuthority(), operations);
        LogHelper.verbose("ThreadsSyncer", "" + MmsSyncUtils.countBatchResults(results, syncResult));
        // The list is cleared so the caller can keep adding to the same instance after each flush.
        operations.clear();
    }
}
