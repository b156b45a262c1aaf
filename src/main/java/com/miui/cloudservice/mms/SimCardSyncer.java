/*
 * Registers up to two SIM slots with a cloud SMS service, stores the returned bind ids in a local
 * sim-card table, then checks the server's list of bound numbers against them. bindSimCards runs
 * first and returns one bind id per slot, with -1 for a slot it did not bind. updateWildMsgState
 * takes that array and, depending on a system setting, either deletes unused local sim-card rows
 * or calls fetchBindEntries to record server numbers bound to neither slot. Preferences keep the
 * last account, ticket and bind id per slot, so a slot is rebound only when one of them changed or
 * the id is missing. Caught failures are counted in the shared SyncResult stats rather than
 * thrown.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.Settings;

import com.miui.cloudservice.util.CloudPreferences;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.NetworkUtils.HttpMethod;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimManager;
import mifx.miui.telephony.PhoneNumberUtils2;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimCardSyncer {
    private final Account mAccount;
    private final ContentResolver mResolver;
    private final SyncResult syncResult;
    private final Context mContext;
    private final ExtendedAuthToken authToken;
    /**
     * Indexed by slot. Both arrays are read at index 0 and 1, so each needs at least two elements,
     * and phoneNumbers[i] is only read when tickets[i] is non-null.
     */
    private final String[] phoneNumbers;
    private final String[] tickets;

    public SimCardSyncer(Context context, ContentResolver contentResolver, String[] tickets, String[] phoneNumbers, Account account, ExtendedAuthToken extendedAuthToken, SyncResult syncResult) {
        this.mContext = context;
        this.mResolver = contentResolver;
        this.tickets = tickets;
        this.phoneNumbers = phoneNumbers;
        this.mAccount = account;
        this.authToken = extendedAuthToken;
        this.syncResult = syncResult;
    }

    /**
     * Walks slots 0 and 1 and skips a slot whose ticket is null. It reuses the saved bind id or
     * requests a new one, then inserts or updates that slot's row in the sim-card table. The
     * returned array holds the bind id for each slot whose row was written, otherwise -1.
     */
    public long[] bindSimCards() {
        SharedPreferences cloudPreferences = CloudPreferences.getCloudPreferences(this.mContext);
        String savedAccount = cloudPreferences.getString("account", null);
        // The -1 default marks a slot left unbound this run. For example, if only slot 1 has a
        // ticket and it binds to 42, the result is {-1, 42}.
        long[] bindIds = {-1L, -1L};
        SimManager simManager = SimHelper.getSimManager(this.mContext);
        for (int i = 0; i <= 1; i++) {
            if (this.tickets[i] != null) {
                String savedTicket = cloudPreferences.getString("ticket" + i, null);
                long bindId = cloudPreferences.getLong("bindId" + i, -1L);
                LogHelper.verbose("SimCardSyncer", "savedBindId=" + bindId);
                // A network call is needed if the account changed, this slot's ticket differs from
                // the saved one, or no bind id was saved. For example, the same account and ticket
                // with a saved id of 42 skips the request and reuses 42.
                boolean needsBind = !this.mAccount.name.equals(savedAccount) || !this.tickets[i].equals(savedTicket) || bindId == -1;
                if (needsBind) {
                    LogHelper.verbose("SimCardSyncer", "Current ticket doesn't match saved ticket, or saved bind id is invalid.");
                    String format = MmsSmsUris.CLOUD_BASE_URL + String.format("/mic/sms/v2/user/%s/setting/bind", this.mAccount.name);
                    LogHelper.verbose("SimCardSyncer", "requesting server by " + format);
                    try {
                        // The ticket is encrypted with the token's security key. The signature is
                        // computed over the parameter list holding only the encrypted ticket, so
                        // it must be added after signing and is not itself signed.
                        String encryptedTicket = NetworkUtils.encryptValue(this.authToken.security, this.tickets[i]);
                        ArrayList params = new ArrayList();
                        params.add(new BasicNameValuePair("phoneTicket", encryptedTicket));
                        String signature = NetworkUtils.generateSignature(HttpMethod.POST, format, params, this.authToken.security);
                        params.add(new BasicNameValuePair("signature", signature));
                        JSONObject response = new JSONObject(NetworkUtils.securePost(format, new UrlEncodedFormEntity(params, "UTF-8"), NetworkUtils.getAuthHeader(this.mAccount, this.authToken), this.authToken.security));
                        String result = response.optString("result");
                        LogHelper.verbose("SimCardSyncer", "result=" + result + " code=" + response.optInt("code") + " description=" + response.optString("description"));
                        // Any result other than "ok" or "error" falls through with bindId still
                        // holding the value read from preferences, and the local row is then
                        // written with it.
                        if (result.equals("ok")) {
                            bindId = response.getJSONObject("data").getLong("bindId");
                            SharedPreferences.Editor edit = cloudPreferences.edit();
                            // The account key is shared by both slots, while ticket and bindId
                            // keys carry the slot index. commit writes synchronously before the
                            // local table is touched.
                            edit.putString("account", this.mAccount.name);
                            edit.putString("ticket" + i, this.tickets[i]);
                            edit.putLong("bindId" + i, bindId);
                            edit.commit();
                        } else if (result.equals("error")) {
                            LogHelper.warn("SimCardSyncer", response.optString("reason"));
                            // Skipping here leaves bindIds[i] at -1 and the sim-card table
                            // unchanged for this slot.
                            continue;
                        }
                    } catch (IllegalBlockSizeException e) {
                        LogHelper.error("SimCardSyncer", e);
                        SyncResult syncResult = this.syncResult;
                        syncResult.stats.numParseExceptions++;
                        continue;
                    } catch (BadPaddingException e2) {
                        LogHelper.error("SimCardSyncer", e2);
                        SyncResult syncResult2 = this.syncResult;
                        syncResult2.stats.numParseExceptions++;
                        continue;
                    } catch (IOException e3) {
                        LogHelper.error("SimCardSyncer", e3);
                        SyncResult syncResult3 = this.syncResult;
                        syncResult3.stats.numIoExceptions++;
                        continue;
                    } catch (JSONException e4) {
                        LogHelper.error("SimCardSyncer", e4);
                        SyncResult syncResult4 = this.syncResult;
                        syncResult4.stats.numParseExceptions++;
                        continue;
                    }
                }
                // Finds an existing row for this bind id. The selection is built from a long, so
                // no quoting is involved.
                Cursor query = this.mResolver.query(MmsSmsUris.SIM_CARD_URI, new String[]{"_id"}, "bind_id=" + bindId, null, null);
                // A null cursor is counted as an IO failure, and bindIds[i] stays -1.
                if (query == null) {
                    LogHelper.verbose("SimCardSyncer", "Failed to access sim-card info in database");
                    SyncResult syncResult5 = this.syncResult;
                    syncResult5.stats.numIoExceptions++;
                } else {
                    try {
                        int simIdBySlotId = simManager.getSimIdBySlotId(i);
                        ContentValues contentValues = new ContentValues(3);
                        contentValues.put("number", this.phoneNumbers[i]);
                        contentValues.put("bind_id", Long.valueOf(bindId));
                        contentValues.put("sim_id", Integer.valueOf(simIdBySlotId));
                        // With no matching row a new one is inserted. Otherwise only the first
                        // matching row, found by its _id, is updated with the current number and
                        // SIM id.
                        if (!query.moveToFirst()) {
                            LogHelper.verbose("SimCardSyncer", "Add card number=" + PhoneNumberUtils2.toLoggableNumber(this.phoneNumbers[i], 1) + " bind-id=" + bindId + " simid=" + simIdBySlotId);
                            this.mResolver.insert(MmsSmsUris.SIM_CARD_URI, contentValues);
                        } else {
                            long cardId = query.getLong(0);
                            LogHelper.verbose("SimCardSyncer", "Update card " + cardId + " with number=" + PhoneNumberUtils2.toLoggableNumber(this.phoneNumbers[i], 1) + " bind-id=" + bindId + " simid=" + simIdBySlotId);
                            this.mResolver.update(MmsSmsUris.SIM_CARD_URI, contentValues, "_id=" + cardId, null);
                        }
                        // Set only after the insert or update returns, so the returned array
                        // reflects rows actually written.
                        bindIds[i] = bindId;
                    } finally {
                        // Closing in finally releases the cursor even if insert or update throws.
                        query.close();
                    }
                }
            }
        }
        return bindIds;
    }

    /**
     * Sends a signed GET for all bind entries on the account and returns the "entries" array. Null
     * means failure: a non-"ok" result, or a caught cipher, IO or JSON exception. The exceptions
     * are also counted in the sync stats.
     */
    public JSONArray fetchBindEntries() {
        try {
            String format = MmsSmsUris.CLOUD_BASE_URL + String.format("/mic/sms/v2/user/%s/setting/bind", this.mAccount.name);
            LogHelper.verbose("SimCardSyncer", "by " + format);
            ArrayList params = new ArrayList();
            // Signed over an empty list; appendUrl then carries only the signature as a query
            // parameter.
            String signature = NetworkUtils.generateSignature(HttpMethod.GET, format, params, this.authToken.security);
            params.add(new BasicNameValuePair("signature", signature));
            JSONObject response = new JSONObject(NetworkUtils.secureGet(NetworkUtils.appendUrl(format, params), NetworkUtils.getAuthHeader(this.mAccount, this.authToken), this.authToken.security));
            String result = response.optString("result");
            LogHelper.verbose("SimCardSyncer", "result=" + result + " code=" + response.optInt("code") + " description=" + response.optString("description"));
            if (!result.equals("ok")) {
                if (result.equals("error")) {
                    LogHelper.warn("SimCardSyncer", response.optString("reason"));
                    return null;
                }
                return null;
            }
            // A missing "data" or "entries" key throws JSONException, which is caught below and
            // turned into null.
            JSONObject data = response.getJSONObject("data");
            JSONArray entries = data.getJSONArray("entries");
            LogHelper.verbose("SimCardSyncer", "Got " + entries.length() + " phones.");
            return entries;
        } catch (IllegalBlockSizeException e) {
            LogHelper.error("SimCardSyncer", e);
            SyncResult syncResult = this.syncResult;
            syncResult.stats.numParseExceptions++;
            return null;
        } catch (BadPaddingException e2) {
            LogHelper.error("SimCardSyncer", e2);
            SyncResult syncResult2 = this.syncResult;
            syncResult2.stats.numParseExceptions++;
            return null;
        } catch (IOException e3) {
            LogHelper.error("SimCardSyncer", e3);
            SyncResult syncResult3 = this.syncResult;
            syncResult3.stats.numIoExceptions++;
            return null;
        } catch (JSONException e4) {
            LogHelper.error("SimCardSyncer", e4);
            SyncResult syncResult4 = this.syncResult;
            syncResult4.stats.numParseExceptions++;
            return null;
        }
    }

    /**
     * Acts on the "mms_sync_wild_msg_state" setting, where 0, 1 and 3 are the values this code
     * reads or writes. It returns false only when fetching or parsing the entries fails. For any
     * state other than 0 or 3 it does nothing and returns true.
     */
    public boolean updateWildMsgState(long[] bindIds) {
        boolean success = true;
        int wildMsgState = Settings.System.getInt(this.mContext.getContentResolver(), "mms_sync_wild_msg_state", 0);
        // In state 3, local rows are deleted if their bind_id is neither current slot id and no
        // sms or pdu row uses it. With bindIds {-1, 42}, a row with bind_id 57 and no messages is
        // removed.
        if (wildMsgState == 3) {
            // Drop sim-card entries that are neither currently bound nor referenced by any message
            int delete = this.mResolver.delete(MmsSmsUris.SIM_CARD_URI, "bind_id!=" + bindIds[0] + " AND bind_id!=" + bindIds[1] + " AND bind_id NOT IN (SELECT DISTINCT bind_id FROM sms UNION SELECT DISTINCT bind_id FROM pdu)", null);
            if (delete > 0) {
                LogHelper.verbose("SimCardSyncer", "registerSimCard: removed " + delete + " obsoleted sim-card entries");
            }
        }
        // A separate check from state 3. The two states exclude each other, so at most one branch
        // runs per call.
        if (wildMsgState == 0) {
            JSONArray entries = fetchBindEntries();
            if (entries == null) {
                return false;
            }
            try {
                StringBuilder sb = new StringBuilder();
                for (int i2 = 0; i2 < entries.length(); i2++) {
                    JSONObject entry = entries.getJSONObject(i2);
                    long bindId = entry.getLong("bindId");
                    String address = entry.getString("address");
                    // Entries bound to neither slot are collected. For example, server ids 42 and
                    // 57 against local {-1, 42} add only the address of 57.
                    if (bindId != bindIds[0] && bindId != bindIds[1]) {
                        LogHelper.verbose("SimCardSyncer", "Found a wild phone " + PhoneNumberUtils2.toLoggableNumber(address, 1) + ". Would prompt for download later.");
                        sb.append(address);
                        sb.append('\n');
                    }
                }
                // Wild numbers set state 1 and are stored newline-separated. Without any, state 3
                // is stored, so the next call runs the cleanup branch instead of fetching again.
                if (sb.length() > 0) {
                    Settings.System.putInt(this.mContext.getContentResolver(), "mms_sync_wild_msg_state", 1);
                    Settings.System.putString(this.mContext.getContentResolver(), "mms_sync_wild_numbers", sb.toString());
                } else {
                    Settings.System.putInt(this.mContext.getContentResolver(), "mms_sync_wild_msg_state", 3);
                }
            } catch (JSONException e) {
                LogHelper.error("SimCardSyncer", e);
                SyncResult syncResult = this.syncResult;
                syncResult.stats.numParseExceptions++;
                return false;
            }
        }
        return success;
    }
}
