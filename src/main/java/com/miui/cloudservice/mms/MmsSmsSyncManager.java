/*
 * Runs one SMS/MMS cloud sync pass in a fixed order: bind SIM cards and update the wild-message
 * state through SimCardSyncer, upload SMS, upload dirty MMS, download server changes for each
 * stored sim-card row, then download new MMS content. Every stage reports success as a boolean,
 * and runSync stops at the first false, so later stages never see a half-finished earlier one.
 * runSync fills the shared fields: bindIds, simSlotIndex, simId and the three syncer objects.
 * downloadMessages and integrateMessages read those fields, so they depend on runSync having
 * created them first. Failures are counted in the caller's SyncResult stats as I/O or parse
 * exceptions.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.content.ContentProviderOperation;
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
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.mms.utils.MmsUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import app.util.MmsMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.account.AccountHelper;
import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimManager;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.exception.MiCloudRichMediaServerException;
import mifx.miui.telephony.PhoneNumberUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-run state, so each instance serves one sync pass for one account.
 */
public class MmsSmsSyncManager {
    /**
     * Column order matters: downloadMessages reads index 0 as the row id, 1 as the bind id, 2 as
     * marker1 and 3 as marker2.
     */
    private static final String[] SIM_CARD_PROJECTION = new String[]{"_id", "bind_id", "marker1", "marker2"};
    /**
     * Bind ids per SIM slot from bindSimCards, read at indexes 0 and 1, with -1 for a slot with no
     * binding.
     */
    private long[] bindIds;
    private SimCardSyncer cloudFetcher;
    private final ExtendedAuthToken authToken;
    private final boolean fullSync;
    private final Account mAccount;
    private final Context mContext;
    private MmsCloudSync mmsSyncer;
    private final ContentResolver mResolver;
    private final String[] localMarkers;
    /**
     * Source ids seen during one downloadMessages call, across all cards and pages; cleared at the
     * start of each download.
     */
    private final HashSet<String> seenSourceIds = com.google.android.collect.Sets.newHashSet();
    private SmsSyncer smsUploader;
    private final String[] simMarkers;
    /**
     * Both stay -1 unless runSync finds a slot with a SIM id and no stored SIM marker.
     */
    private int simId = -1;
    private int simSlotIndex = -1;
    private final SyncResult syncResult;

    public MmsSmsSyncManager(Context context, Account account, String[] localMarkers, String[] simMarkers, ExtendedAuthToken authToken, boolean fullSync, SyncResult syncResult) {
        this.mContext = context;
        this.mResolver = context.getContentResolver();
        this.mAccount = account;
        this.localMarkers = localMarkers;
        this.simMarkers = simMarkers;
        this.authToken = authToken;
        this.fullSync = fullSync;
        this.syncResult = syncResult;
    }

    /**
     * Returns false as soon as any stage fails; each stage increments syncResult itself where it
     * counts an error.
     */
    public boolean runSync() throws MiCloudRichMediaServerException {
        if (CommonConfig.verbose) {
            LogHelper.verbose("MmsSmsSyncManager", "MmsSmsSyncManager  start sync... ");
        }
        cloudFetcher = new SimCardSyncer(mContext, mResolver, simMarkers, localMarkers, mAccount, authToken, syncResult);
        // A null result means binding failed and nothing else is attempted.
        bindIds = cloudFetcher.bindSimCards();
        if (bindIds == null) {
            return false;
        }
        if (!cloudFetcher.updateWildMsgState(bindIds)) {
            return false;
        }
        // Prefers slot 0's bind id and falls back to slot 1: {-1, 42} gives 42, {7, 42} gives 7,
        // and {-1, -1} ends the sync.
        long activeBindId = bindIds[0] != -1 ? bindIds[0] : bindIds[1];
        if (-1 == activeBindId) {
            return false;
        }
        SimTelephonyApi telephonyApi = TelephonyManagerFactory.getTelephonyManager(mContext);
        SimManager simManager = SimHelper.getSimManager(mContext);
        // Records the slot that has a SIM id but no SIM marker; if several slots qualify, the last
        // one wins, e.g. slots 0 and 1 both qualifying leave simSlotIndex at 1. simMarkers must
        // have an entry for every phone slot.
        for (int i = 0; i < telephonyApi.getPhoneCount(); i++) {
            if (!TextUtils.isEmpty(telephonyApi.getSimId(i))) {
                if (simMarkers[i] == null) {
                    simSlotIndex = i;
                    simId = simManager.getSimIdBySlotId(i);
                }
            }
        }
        MmsSyncUtils.loadSimBindings(mResolver);
        smsUploader = new SmsSyncer(mResolver, activeBindId, simId, mAccount, authToken, syncResult);
        LogHelper.verbose("MmsSmsSyncManager", "--------------------start uploadSms...");
        if (!smsUploader.upload()) {
            return false;
        }
        // Built after the SMS upload succeeds; integrateMessages later uses this object to convert
        // and apply downloaded MMS entries.
        mmsSyncer = new MmsCloudSync(mContext, mResolver, activeBindId, simId, mAccount, authToken, syncResult, fullSync);
        LogHelper.verbose("MmsSmsSyncManager", "end uploadSms--------------------start uploadMms...");
        if (!mmsSyncer.uploadDirtyMessages()) {
            return false;
        }
        LogHelper.verbose("MmsSmsSyncManager", "end uploadMms--------------------start download...");
        if (!downloadMessages()) {
            return false;
        }
        LogHelper.verbose("MmsSmsSyncManager", "end download--------------------start downloadMmsParts...");
        if (!mmsSyncer.downloadNewMessages()) {
            LogHelper.verbose("MmsSmsSyncManager", "end downloadMmsParts--------------------");
            return false;
        }
        return true;
    }

    /**
     * For each sim-card row, pulls server pages from its stored marker until the marker stops
     * changing, merging each page through integrateMessages and saving the new sync tag after
     * every page, so an interrupted run resumes from the last saved page.
     */
    public boolean downloadMessages() {
        if (CommonConfig.verbose) {
            LogHelper.verbose("MmsSmsSyncManager", "Start downloading...");
        }
        // An unset setting reads as 0; only the value 2 marks a pending wild-message request.
        boolean isWildMessageSyncRequested = Settings.System.getInt(mContext.getContentResolver(), "mms_sync_wild_msg_state", 0) == 2;
        JSONObject bindEntry;
        long bindId;
        if (isWildMessageSyncRequested) {
            LogHelper.verbose("MmsSmsSyncManager", "There is a pending request to download wild messages.");
            // Creates a local sim-card row for each server binding that has none yet, so the loop
            // below also downloads those bind ids; rows that already exist are left unchanged.
            JSONArray bindEntries = cloudFetcher.fetchBindEntries();
            if (bindEntries == null) {
                return false;
            }
            try {
                for (int i = 0; i < bindEntries.length(); i++) {
                    bindEntry = bindEntries.getJSONObject(i);
                    String phone = bindEntry.getString("address");
                    bindId = bindEntry.getLong("bindId");
                    LogHelper.verbose("MmsSmsSyncManager", "Phone " + PhoneNumberUtils2.toLoggableNumber(phone, 1) + " with bind-id " + bindId);
                    Cursor c = mResolver.query(MmsSmsUris.SIM_CARD_URI, SIM_CARD_PROJECTION, "bind_id=" + bindId, null, null);
                    if (c == null) {
                        MmsLog.error("Failed to access sim-card info in database");
                        syncResult.stats.numIoExceptions = syncResult.stats.numIoExceptions + 1;
                        return false;
                    }
                    try {
                        if (!c.moveToFirst()) {
                            LogHelper.verbose("MmsSmsSyncManager", "Added card info of bind-id " + bindId);
                            ContentValues values = new ContentValues();
                            values.put("number", phone);
                            values.put("bind_id", Long.valueOf(bindId));
                            mResolver.insert(MmsSmsUris.SIM_CARD_URI, values);
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (JSONException e) {
                MmsLog.exception(e);
                syncResult.stats.numParseExceptions = syncResult.stats.numParseExceptions + 1;
                return false;
            }
        }
        boolean noInsert;
        // Reads every sim-card row, including rows inserted just above.
        Cursor c2 = mResolver.query(MmsSmsUris.SIM_CARD_URI, SIM_CARD_PROJECTION, null, null, null);
        if (c2 == null) {
            MmsLog.error("Failed to access sim-card info in database");
            syncResult.stats.numIoExceptions = syncResult.stats.numIoExceptions + 1;
            return false;
        }
        seenSourceIds.clear();
        try {
            c2.moveToPosition(-1);
            while (c2.moveToNext()) {
                // Checked per row so that a logout during a long download stops before the next
                // card.
                if (AccountHelper.findXiaomiAccount(mContext) == null) {
                    MmsLog.warn("Xiaomi account logout!");
                    return false;
                }
                String marker;
                String newMarker;
                long id = c2.getLong(0);
                long simBindId = c2.getLong(1);
                long slotIndex;
                // Maps the row's bind id back to the SIM slot it is bound to, or -1 if neither
                // current slot uses it.
                if (simBindId == bindIds[0]) {
                    slotIndex = 0;
                } else if (simBindId == bindIds[1]) {
                    slotIndex = 1;
                } else {
                    slotIndex = -1;
                }
                // Rows bound to the recorded simSlotIndex are skipped. Example: with simSlotIndex
                // 0, a row whose bind id equals bindIds[0] is skipped, and one equal to bindIds[1]
                // is downloaded with noInsert false.
                if (-1 == slotIndex || slotIndex != ((long) simSlotIndex)) {
                    // Cards not bound to a present SIM only advance marker2, unless wild messages were requested
                    noInsert = -1 == slotIndex && !isWildMessageSyncRequested;
                    // Index 3 is marker2 and index 2 is marker1 in SIM_CARD_PROJECTION.
                    marker = c2.getString(noInsert ? 3 : 2);
                    if (CommonConfig.verbose) {
                        LogHelper.verbose("MmsSmsSyncManager", String.format("download: Downloading messages for SimCard %d: bindId=%d, marker=%s, noInsert=%s", Long.valueOf(id), Long.valueOf(simBindId), marker, Boolean.valueOf(noInsert)));
                    }
                    // Seeded with "-1" so the loop runs whenever the stored marker differs from
                    // it, including a null marker. The loop ends once a pass leaves the marker
                    // equal to its previous value.
                    newMarker = "-1";
                    while (!TextUtils.equals(marker, newMarker)) {
                        if (Thread.currentThread().isInterrupted() || AccountHelper.findXiaomiAccount(mContext) == null) {
                            MmsLog.warn("Sync interrupted or account logout!");
                            return false;
                        } else {
                            // Keeps the marker this pass started from, so any failure below can
                            // restore it and end the loop.
                            newMarker = marker;
                            if (CommonConfig.verbose) {
                                LogHelper.verbose("MmsSmsSyncManager", "Syncing from " + marker);
                            }
                            try {
                                // The returned response body is held in marker until it is parsed;
                                // the URL carries the account name and this row's bind id.
                                marker = MmsSyncUtils.fetchUpdates(MmsSmsUris.CLOUD_BASE_URL + String.format("/mic/sms/v2/user/%s/bindId/%d/full", this.mAccount.name, Long.valueOf(simBindId)), this.authToken, this.mAccount, marker, null);
                            } catch (IOException e2) {
                                MmsLog.exception(e2);
                                syncResult.stats.numIoExceptions = syncResult.stats.numIoExceptions + 1;
                                return false;
                            } catch (IllegalBlockSizeException e3) {
                                MmsLog.exception(e3);
                                syncResult.stats.numParseExceptions = syncResult.stats.numParseExceptions + 1;
                                return false;
                            } catch (BadPaddingException e4) {
                                MmsLog.exception(e4);
                                syncResult.stats.numParseExceptions = syncResult.stats.numParseExceptions + 1;
                                return false;
                            }
                            // Restoring the old marker ends this card's loop without failing the
                            // whole download; the remaining cards still run.
                            if (TextUtils.isEmpty(marker)) {
                                MmsLog.warn("No response from server. Bail.");
                                marker = newMarker;
                            } else {
                                if (CommonConfig.verbose) {
                                    LogHelper.verbose("MmsSmsSyncManager", "Parsing downloaded messages...");
                                }
                                try {
                                    JSONObject response = new JSONObject(marker);
                                    // A failed merge leaves both stored markers unchanged, so the
                                    // same page is requested again on the next sync.
                                    if (!integrateMessages(response, noInsert)) {
                                        marker = newMarker;
                                    } else {
                                        // The new syncTag becomes the next pass's marker; if the
                                        // server returns the tag it was given, the loop ends.
                                        marker = response.getJSONObject("data").getString("syncTag");
                                        ContentValues newValues = new ContentValues();
                                        // marker2 always advances, while marker1 advances only
                                        // when entries were inserted. Rows that are only updated
                                        // therefore keep their insert marker.
                                        newValues.put("marker2", marker);
                                        if (!noInsert) {
                                            newValues.put("marker1", marker);
                                        }
                                        // Saved after every page, not only at the end.
                                        mResolver.update(MmsSmsUris.SIM_CARD_URI, newValues, "_id=" + id, null);
                                        if (CommonConfig.verbose) {
                                            LogHelper.verbose("MmsSmsSyncManager", "Synced SimCard " + id + " from marker: " + newMarker + " to " + marker);
                                        }
                                    }
                                } catch (JSONException e6) {
                                    MmsLog.exception(e6);
                                    syncResult.stats.numParseExceptions = syncResult.stats.numParseExceptions + 1;
                                    marker = newMarker;
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            c2.close();
        }
        // Reached only when every card finished, so any early return leaves the setting at 2 and
        // the request is retried on the next sync.
        if (isWildMessageSyncRequested) {
            LogHelper.verbose("MmsSmsSyncManager", "clear request of downloading wild messages.");
            Settings.System.putInt(this.mContext.getContentResolver(), "mms_sync_wild_msg_state", 3);
        }
        return true;
    }

    /**
     * Converts one downloaded page into content-provider operations and applies them in batches. A
     * result of "error" returns false. Any other result except "ok", including a missing one,
     * returns true without changing anything.
     */
    public boolean integrateMessages(final JSONObject content, final boolean noInsert) {
        try {
            String result = content.optString("result");
            int code = content.optInt("code");
            String description = content.optString("description");
            if (CommonConfig.verbose) {
                LogHelper.verbose("MmsSmsSyncManager", "result=" + result + " code=" + code + " description=" + description);
            }
            if (result.equals("ok")) {
                JSONArray entries = content.getJSONObject("data").getJSONArray("entries");
                if (CommonConfig.verbose) {
                    LogHelper.verbose("MmsSmsSyncManager", "Integrating " + entries.length() + " messages downloaded.");
                }
                ArrayList<ContentProviderOperation> smsOperations = new ArrayList<>();
                ArrayList<ContentProviderOperation> mmsOperations = new ArrayList<>();
                List<String> mmsPduLinks = new ArrayList<>();
                // Batches are smaller while the messaging UI is in the foreground: 10 operations
                // instead of 50.
                int threshold = 50;
                if (MmsUtils.isMmsUiInForeground(mContext)) {
                    threshold = 10;
                }
                int noduPartsCount = 0;
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    boolean deleted = entry.optBoolean("deleted");
                    String sourceId = entry.optString("id");
                    // A repeated source id is only logged; the entry is still processed.
                    if (!seenSourceIds.contains(sourceId)) {
                        seenSourceIds.add(sourceId);
                    } else {
                        MmsLog.error("duplicated source id " + sourceId);
                    }
                    ContentProviderOperation cpo;
                    ContentValues values;
                    String pduLink;
                    if (deleted) {
                        // Deleted entries need a source id to match local rows; without one they
                        // are skipped.
                        if (TextUtils.isEmpty(sourceId)) {
                            MmsLog.warn("Downloaded an deleted entry with source==null");
                        } else if (entry.optInt("type") == 0) {
                            smsOperations.add(ContentProviderOperation.newDelete(MmsSmsUris.SMS_SYNC_URI).withSelection("source=?", new String[]{sourceId}).build());
                        } else {
                            cpo = ContentProviderOperation.newDelete(MmsSmsUris.MMS_URI).withSelection("source=?", new String[]{sourceId}).build();
                            // Adds a null link for each MMS delete, next to the link added for
                            // each MMS insert or update.
                            mmsPduLinks.add(null);
                            mmsOperations.add(cpo);
                        }
                    } else if (entry.optInt("type") == 0) {
                        values = MmsMessages.dropEmptyValues(SmsSyncer.toContentValues(mResolver, mAccount, entry));
                        // A null conversion skips the entry entirely, so it adds no operation and,
                        // for MMS, no link.
                        if (values == null) {
                            continue;
                        }
                        // In update-only mode, existing rows are matched by source id and
                        // rewritten without their addresses, and no new rows are created.
                        if (noInsert) {
                            values.remove("addresses");
                            smsOperations.add(ContentProviderOperation.newUpdate(MmsSmsUris.SMS_INSERT_URI).withSelection("source=?", new String[]{sourceId}).withValues(values).build());
                        } else {
                            smsOperations.add(ContentProviderOperation.newInsert(MmsSmsUris.SMS_INSERT_URI).withValues(values).build());
                        }
                    } else {
                        values = MmsMessages.dropEmptyValues(mmsSyncer.toContentValues(entry, null, -1L));
                        if (values == null) {
                            continue;
                        }
                        if (noInsert) {
                            values.remove("addresses");
                            mmsOperations.add(ContentProviderOperation.newUpdate(MmsSmsUris.MMS_INSERT_URI).withSelection("source=?", new String[]{sourceId}).withValues(values).build());
                        } else {
                            mmsOperations.add(ContentProviderOperation.newInsert(MmsSmsUris.MMS_INSERT_URI).withValues(values).build());
                        }
                        // Defaults to null when absent, so only entries with a link count toward
                        // noduPartsCount.
                        pduLink = entry.optString("pduLink", null);
                        mmsPduLinks.add(pduLink);
                        if (pduLink != null) {
                            noduPartsCount++;
                            // Every 10th MMS entry with a pdu link hands the pending MMS
                            // operations to applyOperations, e.g. the 10th and 20th such entries.
                            if (noduPartsCount % 10 == 0) {
                                mmsSyncer.applyOperations(mmsOperations);
                            }
                        }
                    }
                    // Only the list or lists that reached the threshold are applied here. Example:
                    // threshold 50 with the UI now in front: at 50 SMS operations the thread
                    // sleeps 2 seconds, applies the SMS list, and the threshold becomes 10.
                    if (smsOperations.size() >= threshold || mmsOperations.size() >= threshold) {
                        // The new batch size takes effect only after the current batch is flushed
                        int nextThreshold;
                        if (MmsUtils.isMmsUiInForeground(mContext)) {
                            nextThreshold = 10;
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                MmsLog.warn(e.getMessage());
                            }
                        } else {
                            nextThreshold = 50;
                        }
                        if (smsOperations.size() >= threshold) {
                            smsUploader.applyDownloadedOperations(smsOperations);
                        }
                        if (mmsOperations.size() >= threshold) {
                            mmsSyncer.applyOperations(mmsOperations);
                        }
                        threshold = nextThreshold;
                    }
                }
                // Anything left below the threshold is applied once the page has been walked.
                smsUploader.applyDownloadedOperations(smsOperations);
                mmsSyncer.applyOperations(mmsOperations);
            } else if (result.equals("error")) {
                MmsLog.warn(content.optString("reason"));
                return false;
            }
            return true;
        } catch (JSONException e2) {
            MmsLog.exception(e2);
            syncResult.stats.numParseExceptions = syncResult.stats.numParseExceptions + 1;
            return false;
        } catch (RemoteException e3) {
            // Failures while applying operations return false without touching the sync stats.
            MmsLog.exception(e3);
            return false;
        } catch (OperationApplicationException e4) {
            MmsLog.exception(e4);
            return false;
        }
    }
}
