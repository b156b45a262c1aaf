/*
 * Fetches a message queued from the web by its entry id, stores it as an outgoing SMS, hands it to
 * the messaging app's send service, and then reports a receipt to the cloud. onHandleIntent parses
 * the intent's JSON detail. fetchMessage gets a micloud auth token for the single Xiaomi account,
 * sends a signed GET for the entry, maps its bindId to a SIM slot, inserts the row and starts the
 * send service. reportReceipt then posts the entry back with status 0. A 401 from the server
 * invalidates the token and retries once, unless the message was already handed off.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.util.NetworkUtils;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimManager;
import mifx.miui.net.exception.MiCloudServerException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on IntentService's worker thread, one intent at a time, so the blocking token and HTTP
 * calls below stay off the main thread.
 */
public class WebMessagingService extends IntentService {
    public WebMessagingService() {
        super("WebMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored without a log. The detail must be a JSON
        // object with string id and tag fields, and a missing key ends up in the JSONException
        // branch.
        if ((intent != null) && ("com.miui.cloudservice.mms.SEND_WEB_MESSAGE".equals(intent.getAction()))) {
            String str = intent.getStringExtra("detail");
            if (str == null) {
                LogHelper.error("WebMessagingService", "Null detail. Bail out.");
                return;
            }
            try {
                JSONObject localJSONObject = new JSONObject(str);
                fetchMessage(localJSONObject.getString("id"), localJSONObject.getString("tag"));
            } catch (JSONException localJSONException) {
                LogHelper.error("WebMessagingService", "Invalid detail json string.");
            }
        }
    }

    /**
     * Every failure is logged and ends the call, and nothing is thrown back to onHandleIntent. The
     * loop runs once, or twice when the first pass gets a 401.
     */
    private void fetchMessage(String entryId, String tag) {
        LogHelper.verbose("WebMessagingService", "Got message " + entryId);
        AccountManager acm = AccountManager.get(this);
        Account[] arrayOfAccount = acm.getAccountsByType("com.xiaomi");
        // Exactly one com.xiaomi account is required, because the token and the URL both depend on
        // one account name. Zero accounts or several accounts end the call.
        if (arrayOfAccount.length != 1) {
            LogHelper.error("WebMessagingService", "Invalid count of xiaomi accounts.");
            return;
        }
        Account account = arrayOfAccount[0];
        int retryCount = 0;
        boolean doRetry = false;
        boolean messageSent = false;
        do {
            // doRetry is reset at the top of each pass, so only the 401 branch below can cause
            // another pass.
            doRetry = false;
            String authTokenString;
            try {
                LogHelper.verbose("WebMessagingService", "Getting auth token for micloud");
                // getResult blocks until the account manager answers. Passing notifyAuthFailure as
                // true lets it post a notification when the user must sign in again, and in that
                // case the bundle has no authtoken, so the null check below returns.
                AccountManagerFuture tokenCall = acm.getAuthToken(account, "micloud", null, true, null, null);
                if (tokenCall == null) {
                    LogHelper.error("WebMessagingService", "Null future.");
                    return;
                }
                if (tokenCall.getResult() == null) {
                    LogHelper.error("WebMessagingService", "Null future result.");
                    return;
                }
                authTokenString = ((Bundle) tokenCall.getResult()).getString("authtoken");
            } catch (OperationCanceledException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (AuthenticatorException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (IOException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            }
            if (authTokenString == null) {
                LogHelper.warn("WebMessagingService", "No ext token string.");
                return;
            }
            // The raw string is parsed into an extended token. Its security value keys the
            // encryption and the signature below and is also passed to the request call.
            ExtendedAuthToken localExtendedAuthToken = ExtendedAuthToken.parse(authTokenString);
            if (localExtendedAuthToken == null) {
                LogHelper.warn("WebMessagingService", "Cannot parse ext token.");
                return;
            }
            try {
                // For account name 123 and entry id e9, the URL is CLOUD_BASE_URL followed by
                // /mic/sms/v2/user/123/full/e9.
                String url = MmsSmsUris.CLOUD_BASE_URL + String.format("/mic/sms/v2/user/%s/full/%s", account.name, entryId);
                ArrayList<BasicNameValuePair> params = new ArrayList();
                String encodeParams = NetworkUtils.encryptValue(localExtendedAuthToken.security, "true");
                params.add(new BasicNameValuePair("needMixinId", encodeParams));
                // The signature is computed over the method, the URL and the needMixinId pair
                // before the signature itself is added, so it never covers itself. Adding it
                // earlier would change what gets signed.
                String signature = NetworkUtils.generateSignature(NetworkUtils.HttpMethod.GET, url, params, localExtendedAuthToken.security);
                params.add(new BasicNameValuePair("signature", signature));
                String requestUrl = NetworkUtils.appendUrl(url, params);
                Header authHeader = null;
                authHeader = NetworkUtils.getAuthHeader(account, localExtendedAuthToken);
                LogHelper.verbose("WebMessagingService", "sendWebMessage: requesting message by " + requestUrl);
                String responseRaw = NetworkUtils.requestGet(requestUrl, authHeader, localExtendedAuthToken.security);
                JSONObject responseJSON = new JSONObject(responseRaw);
                String result = responseJSON.optString("result");
                int code = responseJSON.optInt("code");
                LogHelper.verbose("WebMessagingService", "item id=" + entryId + " result=" + result + " code=" + code + " description=" + responseJSON.optString("description"));
                JSONObject dataJSON;
                // Only ok and error are handled. Any other result, or an ok reply without
                // data.entry, ends the call with nothing inserted or reported. A missing data
                // object throws JSONException, which is logged.
                if (result.equals("ok")) {
                    dataJSON = responseJSON.getJSONObject("data");
                    if (!dataJSON.has("entry")) {
                        return;
                    }
                    JSONObject entryJSON = dataJSON.getJSONObject("entry");
                    LogHelper.verbose("WebMessagingService", "got message entry itemData   " + entryJSON);
                    // SIM bindings are loaded before getSimIdForBind reads them below.
                    MmsSyncUtils.loadSimBindings(getContentResolver());
                    SimManager simManager = SimHelper.getSimManager(this);
                    int subscriptionId = 0;
                    // When the SIM manager isn't ready, slot 0 is used and bindId is never read.
                    // Otherwise bindId maps to a SIM id and then to a slot. A SIM id of 0 or less,
                    // or a negative slot, means no match, and the message is dropped.
                    if (simManager.isReady()) {
                        long bindId = entryJSON.getLong("bindId");
                        long simId = MmsSyncUtils.getSimIdForBind(getContentResolver(), bindId);
                        if (simId <= 0L) {
                            LogHelper.warn("WebMessagingService", "cannot find simId for bindId " + bindId);
                            return;
                        }
                        subscriptionId = simManager.getSlotIdBySimId((int) simId);
                        if (subscriptionId < 0) {
                            LogHelper.warn("WebMessagingService", "cannot find slotId for simId " + simId);
                            return;
                        }
                    }
                    // A null from toContentValues skips the insert, the send and the receipt, and
                    // the loop then ends with no retry.
                    ContentValues contentValues = SmsSyncer.toContentValues(getContentResolver(), account, entryJSON);
                    if (contentValues != null) {
                        contentValues.remove("addresses");
                        contentValues.put("sync_state", 4);
                        // sim_id comes from the chosen slot, so it is set in the same way whether
                        // or not the bind lookup ran.
                        contentValues.put("sim_id", SimHelper.getSimManager(this).getSimIdBySlotId(subscriptionId));
                        Uri messageUri = getContentResolver().insert(MmsSmsUris.SMS_INSERT_URI, contentValues);

                        LogHelper.verbose("WebMessagingService", "Inserted a web-message to " + mifx.miui.telephony.PhoneNumberUtils2.toLoggableNumber(entryJSON.optString("address"), 1) + " as " + messageUri);
                        // The actual send is delegated to SendWebMessageService through an
                        // explicit component. The address defaults to an empty string, and the
                        // receiver mixin id, read from data rather than from entry, is added only
                        // when it is present.
                        Intent sendMsgWebIntent = new Intent("com.android.mms.transaction.ACTION_SEND_WEB_MESSAGE");
                        sendMsgWebIntent.setClassName("com.miui.mmslite", "com.android.mms.transaction.SendWebMessageService");
                        sendMsgWebIntent.putExtra("extra_address", entryJSON.optString("address", ""));
                        sendMsgWebIntent.putExtra("extra_slotId", subscriptionId);
                        String mid = dataJSON.optString("receiverMixinId");
                        if (!TextUtils.isEmpty(mid)) {
                            LogHelper.verbose("WebMessagingService", "Got mid for the message from web");
                            sendMsgWebIntent.putExtra("extra_mid", mid);
                        }
                        startService(sendMsgWebIntent);
                        // messageSent is set before the receipt is reported. A 401 thrown while
                        // reporting then invalidates the token but does not loop back and send the
                        // same message a second time.
                        messageSent = true;
                        // Status 0 is written into the entry, and reportReceipt encrypts and posts
                        // this whole entry.
                        entryJSON.put("status", 0);
                        reportReceipt(localExtendedAuthToken, account, entryJSON);
                    }
                } else if (result.equals("error")) {
                    LogHelper.warn("WebMessagingService", "error code = " + code);
                }
            } catch (MiCloudServerException e) {
                LogHelper.error("WebMessagingService", e);
                // Only a 401 is retried, and only once. The stale token is invalidated so that the
                // next pass's getAuthToken has to get a new one from the authenticator. Any other
                // status ends the loop.
                switch (e.statusCode) {
                    case 401:
                        acm.invalidateAuthToken(account.type, authTokenString);
                        if (retryCount < 1 && !messageSent) {
                            doRetry = true;
                            ++retryCount;
                        } else {
                            doRetry = false;
                        }
                        break;
                    default:
                        doRetry = false;
                        LogHelper.error("WebMessagingService", "Micluod server error " + e.statusCode);
                }
            } catch (UnsupportedEncodingException e) {
                // Encryption, transport and parse failures, including those rethrown from
                // reportReceipt, end the call with no retry.
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (IllegalBlockSizeException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (BadPaddingException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (ClientProtocolException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (IOException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            } catch (JSONException e) {
                LogHelper.error("WebMessagingService", e);
                return;
            }
        }
        while ((doRetry) && (!Thread.currentThread().isInterrupted()));
    }

    /**
     * Encrypts the whole entry JSON with the token's security value as the content field, adds a
     * signature, and posts both as a UTF-8 form body. The reply is only logged. Any Throwable is
     * rethrown unchanged, so checked exceptions reach fetchMessage's catch clauses, and a 401
     * there follows its retry rules.
     */
    private void reportReceipt(ExtendedAuthToken extendedAuthToken, Account account, JSONObject jsonObject) {
        try {
            String url = MmsSmsUris.CLOUD_BASE_URL + String.format("/mic/sms/v2/user/%s/web/receipt", account.name);
            ArrayList<BasicNameValuePair> arrayList = new ArrayList();
            String n = NetworkUtils.encryptValue(extendedAuthToken.security, jsonObject.toString());
            arrayList.add(new BasicNameValuePair("content", n));
            // The signature is computed before the signature pair is added, in the same order as
            // the GET in fetchMessage.
            String signature = NetworkUtils.generateSignature(NetworkUtils.HttpMethod.POST, url, arrayList, extendedAuthToken.security);
            arrayList.add(new BasicNameValuePair("signature", signature));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(arrayList, "UTF-8");
            Header localHeader = NetworkUtils.getAuthHeader(account, extendedAuthToken);
            LogHelper.verbose("WebMessagingService", "report: url=" + url + " params=" + arrayList);
            String str = NetworkUtils.requestPost(url, entity, localHeader, extendedAuthToken.security);
            JSONObject localJSONObject = new JSONObject(str);
            LogHelper.verbose("WebMessagingService", "result=" + localJSONObject.optString("result") + " code=" + localJSONObject.optInt("code") + " description=" + localJSONObject.optString("description"));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged so the caller's catch clauses handle them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
