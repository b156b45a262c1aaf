/*
 * Shared helpers for message sync: signed uploads and downloads against the cloud endpoint, lookup
 * of a thread's recipients from the local message provider, tallying of batch provider results
 * into SyncResult statistics, and a SIM to bind id mapping. The two request helpers pass their
 * parameters through NetworkUtils.encryptValue, sign the list built so far and only then append
 * the signature, so the signature never covers itself. Two kinds of static state are shared
 * between calls. The thread address cache is filled on lookup, and nothing in this class empties
 * it. The two SIM maps exist only after loadSimBindings has run, so it must be called before
 * getBindIdForSim or getSimIdForBind.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsContract;

import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.NetworkUtils.HttpMethod;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MmsSyncUtils {
    /**
     * Both SIM maps stay null until loadSimBindings builds them, and each later call replaces them
     * wholesale.
     */
    private static HashMap<Long, Long> simIdByBindId;
    private static HashMap<Long, Long> bindIdBySimId;
    /**
     * Maps a thread id to its comma-joined recipient addresses. Only non-null lookups are stored,
     * so a thread whose recipients could not be read is queried again on the next call.
     */
    private static HashMap<Long, String> threadAddressCache = new HashMap<>();

    /**
     * Posts one upload batch and returns the raw response body, or null when encoding or the
     * request fails. Cipher errors count as parse exceptions and IO errors as IO exceptions in
     * syncResult, so callers only need to test the result for empty.
     */
    public static String sendUpdateRequest(Account account, ExtendedAuthToken authToken, SyncResult syncResult, String data) {
        String resp = null;
        try {
            String path = String.format("/mic/sms/v2/user/%s/full/batch", account.name);
            String url = MmsSmsUris.CLOUD_BASE_URL + path;
            MmsLog.verbose("sendUpdateRequestAndParse: Uploading dirty messages by " + url);
            List<NameValuePair> params = new ArrayList<>();
            String encryptedData = NetworkUtils.encryptValue(authToken.security, data);
            params.add(new BasicNameValuePair("batchContent", encryptedData));
            // The signature is computed while params holds only batchContent; adding the signature
            // earlier would change what gets signed.
            String signature = NetworkUtils.generateSignature(HttpMethod.POST, url, params, authToken.security);
            params.add(new BasicNameValuePair("signature", signature));
            resp = NetworkUtils.securePost(url, new UrlEncodedFormEntity(params, "UTF-8"), NetworkUtils.getAuthHeader(account, authToken), authToken.security);
        } catch (IllegalBlockSizeException e) {
            MmsLog.exception(e);
            syncResult.stats.numParseExceptions++;
        } catch (BadPaddingException e2) {
            MmsLog.exception(e2);
            syncResult.stats.numParseExceptions++;
        } catch (IOException e3) {
            MmsLog.exception(e3);
            syncResult.stats.numIoExceptions++;
        }
        return resp;
    }

    /**
     * Resolves a thread to its recipient addresses in two queries: first the thread's
     * space-separated recipient ids, then the matching canonical-address rows sorted by address,
     * whose column 1 values are joined with commas. A missing thread cursor throws IOException,
     * while a missing address cursor is only counted in syncResult and yields null. Null is also
     * returned when the thread has no recipient ids or no address rows match.
     */
    public static String getThreadAddresses(ContentResolver resolver, long threadId, SyncResult syncResult) throws IOException {
        String str = null;
        String lookup = (String) threadAddressCache.get(new Long(threadId));
        if (lookup != null) {
            return lookup;
        }
        Cursor cursor = resolver.query(Uri.withAppendedPath(MmsSmsContract.CONTENT_URI, "conversations/" + threadId + "/recipients"), new String[]{"recipient_ids"}, null, null, null);
        if (cursor == null) {
            throw new IOException("Failed to access thread info in database");
        }
        try {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                // Turns the id list into SQL IN syntax: for example "3 7  12" becomes "3,7,12",
                // because the pattern folds each run of spaces into one comma.
                String addressIds = cursor.getString(0).replaceAll(" +", ",");
                Cursor addrCursor = resolver.query(Uri.withAppendedPath(MmsSmsContract.CONTENT_URI, "canonical-addresses"), null, "_id IN (" + addressIds + ")", null, "address");
                if (addrCursor == null) {
                    MmsLog.error("Failed to access address info in database");
                    syncResult.stats.numIoExceptions++;
                } else {
                    try {
                        if (addrCursor.getCount() > 0) {
                            StringBuilder builder = new StringBuilder();
                            while (addrCursor.moveToNext()) {
                                if (builder.length() > 0) {
                                    builder.append(',');
                                }
                                builder.append(addrCursor.getString(1));
                            }
                            lookup = builder.toString();
                            threadAddressCache.put(new Long(threadId), lookup);
                            str = lookup;
                        }
                    } finally {
                        addrCursor.close();
                    }
                }
            }
            return str;
        } finally {
            cursor.close();
        }
    }

    /**
     * Tallies each provider result by action name into both syncResult.stats and the returned map.
     * A non-null count marks a delete result: above zero it is "deleted", otherwise
     * "deleteIgnored". Results with neither count nor uri become "ignored". "restored" counts as
     * skipped, and any action name not listed still appears in the map without touching a stat.
     */
    public static HashMap<String, Integer> countBatchResults(ContentProviderResult[] results, SyncResult syncResult) {
        HashMap<String, Integer> resultStat = new HashMap<>();
        for (int i = 0; i < results.length; i++) {
            String action;
            if (results[i].count != null) {
                if (results[i].count.intValue() > 0) {
                    action = "deleted";
                } else {
                    action = "deleteIgnored";
                }
            } else if (results[i].uri != null) {
                // For example, a result uri with path threads/inserted/5 gives the segments
                // [threads, inserted, 5] and the action "inserted".
                List<String> segments = results[i].uri.getPathSegments();
                if (segments.size() < 2) {
                    MmsLog.error("" + results[i].uri);
                    // A uri with fewer than two segments carries no action name, so it is logged
                    // and left out of both the stats and the map.
                    continue;
                }
                // The second to last path segment names the action taken by the provider
                action = (String) segments.get(segments.size() - 2);
            } else {
                action = "ignored";
            }
            if ("deleted".equals(action)) {
                syncResult.stats.numDeletes++;
            } else if ("ignored".equals(action) || "deleteIgnored".equals(action)) {
                syncResult.stats.numSkippedEntries++;
            } else if ("inserted".equals(action)) {
                syncResult.stats.numInserts++;
            } else if ("updated".equals(action)) {
                syncResult.stats.numUpdates++;
            } else if ("restored".equals(action)) {
                syncResult.stats.numSkippedEntries++;
            }
            int count;
            if (resultStat.containsKey(action)) {
                count = ((Integer) resultStat.get(action)).intValue();
            } else {
                count = 0;
            }
            resultStat.put(action, Integer.valueOf(count + 1));
        }
        return resultStat;
    }

    /**
     * Fetches one page of updates after syncTag with a signed GET, always asking for at most 50
     * entries. Unlike sendUpdateRequest, it lets IO and cipher exceptions reach the caller.
     */
    public static String fetchUpdates(String baseUrl, ExtendedAuthToken authToken, Account account, String syncTag, String tagsToFilter) throws IOException, IllegalBlockSizeException, BadPaddingException {
        List<NameValuePair> params = new ArrayList<>();
        String encryptedSyncTag = NetworkUtils.encryptValue(authToken.security, String.valueOf(syncTag));
        params.add(new BasicNameValuePair("syncTag", encryptedSyncTag));
        String encryptedLimit = NetworkUtils.encryptValue(authToken.security, String.valueOf(50));
        params.add(new BasicNameValuePair("limit", encryptedLimit));
        // The filter is sent only when it is non-empty and shorter than 512 characters. A longer
        // tag list is dropped whole rather than cut, so the server then gets no filter.
        if (!(TextUtils.isEmpty(tagsToFilter) || tagsToFilter.length() >= 512)) {
            String encryptedTagsToFilter = NetworkUtils.encryptValue(authToken.security, tagsToFilter);
            params.add(new BasicNameValuePair("filterTag", encryptedTagsToFilter));
        }
        // Signed over the encoded parameters before the signature itself is added; appendUrl then
        // receives all of them together.
        String signature = NetworkUtils.generateSignature(HttpMethod.GET, baseUrl, params, authToken.security);
        params.add(new BasicNameValuePair("signature", signature));
        MmsLog.verbose("Fetching " + baseUrl.toString());
        return NetworkUtils.secureGet(NetworkUtils.appendUrl(baseUrl, params), NetworkUtils.getAuthHeader(account, authToken), authToken.security);
    }

    /**
     * Rebuilds both maps from SIM rows whose sim_id is above zero. If the query fails, the maps
     * are left empty rather than null, so lookups return 0. When two rows share a bind id or a sim
     * id, the later row wins in that map.
     */
    public static void loadSimBindings(ContentResolver resolver) {
        simIdByBindId = new HashMap();
        bindIdBySimId = new HashMap();
        Cursor cursor = resolver.query(MmsSmsUris.SIM_CARD_URI, new String[]{"sim_id", "bind_id"}, "sim_id>0", null, null);
        if (cursor == null) {
            MmsLog.error("Failed to access sim card table.");
            return;
        }
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long simId = cursor.getLong(0);
                long bindId = cursor.getLong(1);
                simIdByBindId.put(Long.valueOf(bindId), Long.valueOf(simId));
                bindIdBySimId.put(Long.valueOf(simId), Long.valueOf(bindId));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the bind id recorded for simId, or 0 when that SIM is not in the map.
     */
    public static long getBindIdForSim(ContentResolver resolver, long simId) {
        return bindIdBySimId.containsKey(Long.valueOf(simId)) ? ((Long) bindIdBySimId.get(Long.valueOf(simId))).longValue() : 0;
    }

    /**
     * Reverse of getBindIdForSim, likewise returning 0 for an unknown bind id.
     */
    public static long getSimIdForBind(ContentResolver resolver, long bindId) {
        return simIdByBindId.containsKey(Long.valueOf(bindId)) ? ((Long) simIdByBindId.get(Long.valueOf(bindId))).longValue() : 0;
    }
}
