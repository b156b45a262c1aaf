package com.xiaomi.mms.channel.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.mms.channel.common.network.Utils;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import mifx.miui.net.exception.InvalidResponseException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import mifx.miui.net.CloudCoder;
import mifx.miui.net.CloudRequest;
import mifx.miui.net.HttpResponse;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.util.CommonUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLoginClient {

    private Context context;

    public ServiceLoginClient(Context context) {
        this.context = context;
    }

    /**
     * Device and version fields for the second request; with version code 123 the v value reads
     * "a-8007-123-x1".
     */
    private List<NameValuePair> buildCommonParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.SDK)));
        params.add(new BasicNameValuePair("cid", "8007"));
        String model = TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
        params.add(new BasicNameValuePair("model", model));
        int versionCode = CommonUtils.getVersionCode(context);
        final String userAgent = String.format("a-%s-%d-x%d",
                "8007",
                versionCode, 1);
        params.add(new BasicNameValuePair("v", userAgent));

        return params;
    }

    public Credentials loginByPassToken(String uuid, String passToken) throws IOException,
            AccessDeniedException, AuthenticationFailureException {
        Map<String, String> queries = new HashMap<String, String>();
        queries.put("sid", "miliao");
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("userId", uuid);
        cookies.put("passToken", passToken);
        HttpResponse response = CloudRequest.get("https://account.example/pass/serviceLogin", queries, cookies, false);

        // A null response becomes an IOException, so callers see a network failure instead of a
        // null dereference.
        if (response == null) {
            throw new IOException("failed to get response from service server");
        }
        return parseLoginResponse(response);
    }

    /**
     * SneakyThrows lets checked exceptions thrown here escape without a throws clause, so
     * loginByPassToken can pass on failures that its signature does not list.
     */
    @SneakyThrows
    protected Credentials parseLoginResponse(HttpResponse response)  {
        String redirectUrl = response.getHeader("Location");
        // Falls back to the lower-case header name when the capitalized lookup yields null.
        if (redirectUrl == null)
            redirectUrl = response.getHeader("location");
        String uuid = response.getHeader("userId");
        String passToken = response.getHeader("passToken");
        String nonceStr = response.getHeader("extension-pragma");

        // no redirect location: the credentials were rejected
        if (TextUtils.isEmpty(redirectUrl)) {
            throw new InvalidCredentialException(null, "no get auth location, password mistakes");
        }

        // A missing header aborts with an exception rather than a null return; null is returned
        // only for failures after the second request.
        if (TextUtils.isEmpty(uuid)) {
            throw new InvalidResponseException("no user Id");
        }

        if (TextUtils.isEmpty(passToken)) { // 缺少passToken
            throw new InvalidResponseException("no passToken in login response");
        }

        if (TextUtils.isEmpty(nonceStr)) {
            throw new InvalidResponseException("empty extension-pragma");
        }

        String securityKey = null;
        Long nonce = null;
        try {
            JSONObject pragmaObject = new JSONObject(nonceStr);
            securityKey = pragmaObject.optString("ssecurity");
            nonce = pragmaObject.optLong("nonce");
        } catch (JSONException e) {}

        if (securityKey == null || nonce == null) {
            throw new InvalidResponseException("security or nonce is null");
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis())));
        params.addAll(buildCommonParams());
        String sign = getClientSign(nonce, securityKey);
        if (sign == null) {
            throw new InvalidResponseException("sign parameters failure");
        }
        params.add(new BasicNameValuePair("clientSign", sign));

        try {
            String responseBody = Utils.requestUri(Uri.parse(redirectUrl), params, context, null);
            if (!TextUtils.isEmpty(responseBody)) {
                JSONObject bodyJson = new JSONObject(responseBody);
                String status = bodyJson.getString("S");
                if (status.equalsIgnoreCase("OK")) {
                    // getString on sid, serviceToken, token or miliaoid throws JSONException when
                    // the key is absent, and the catch below turns that into a null return.
                    // nickname and notice may be absent.
                    JSONObject data = bodyJson.getJSONObject("R");
                    // 登录成功
                    String sid = data.getString("sid");
                    String stoken = data.getString("serviceToken");
                    String token = data.getString("token");
                    String miliaoId = data.getString("miliaoid");
                    String nickname = data.optString("nickname");
                    String notice = data.optString("notice");
                    // A non-empty notice is broadcast as an UPGRADE intent, and the login still
                    // succeeds.
                    if (!TextUtils.isEmpty(notice)) {
                        Intent intent = new Intent("com.xiaomi.channel.UPGRADE");
                        intent.putExtra("desc", notice);
                        context.sendBroadcast(intent);
                    }
                    // 去掉时间差
                    String timeStamp = data.optString("utc_time");
                    // Records when the token was fetched, even though the tokens themselves are
                    // written only by saveCredentials.
                    ChannelPrefs.putLong(context, "pref_last_get_token", System.currentTimeMillis());
                    return  new Credentials(miliaoId, sid, passToken, stoken, token, securityKey, nickname, timeStamp);
                } else {
                    // Any status other than OK returns null. Only an Err whose R equals "402" also
                    // broadcasts a FORCE_UPGRADE intent carrying Desc.
                    if (status.equalsIgnoreCase("Err")) {
                        if (bodyJson.getString("R").equals("402")) {
                            String desc = bodyJson.getString("Desc");
                            Intent intent = new Intent("com.xiaomi.channel.FORCE_UPGRADE");
                            intent.putExtra("desc", desc);
                            context.sendBroadcast(intent);
                        }
                    }
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Puts the nonce into a key-sorted map as the only signed field and passes null for the other
     * two arguments; a nonce of 42 is signed as the string "42".
     */
    protected static String getClientSign(Long nonce, String securityKey) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("nonce", String.valueOf(nonce));
        return CloudCoder.generateSignature(null, null,
                map, securityKey);
    }

    /**
     * Writes the five token fields under fixed keys and commits synchronously, so they are on disk
     * before this returns. miliaoId, nickname and timeOffset are not stored.
     */
    public void saveTokens(String sid, String passToken, String stoken,
                           String token, String security) {
        SharedPreferences sp = context.getSharedPreferences(ChannelPrefs.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("xm_ptoken", passToken);
        editor.putString("xm_stoken", stoken);
        editor.putString("token", token);
        editor.putString("xm_sid",  sid);
        editor.putString("xm_security", security);
        editor.commit();
    }

    public void saveCredentials(Credentials credentials) {
        saveTokens(credentials.sid, credentials.passToken, credentials.serviceToken,
                credentials.token, credentials.security);
    }
}
