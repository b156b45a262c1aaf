package com.xiaomi.mmslite.xmsf.account.cloud;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.miui.startup.MmsLiteApplication;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedCaptchaException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;
import com.xiaomi.mmslite.xmsf.account.model.SimCardInfo;
import com.xiaomi.mmslite.xmsf.account.model.TokenPairs;
import com.xiaomi.mmslite.xmsf.account.model.UserInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.net.CloudCoder;
import mifx.miui.net.CloudRequest;
import mifx.miui.net.HttpResponse;
import mifx.miui.net.InputStreamHolder;
import mifx.miui.net.MapContent;
import mifx.miui.net.SignedCloudRequest;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.CipherException;
import mifx.miui.net.exception.InvalidResponseException;
import mifx.miui.util.EasyMap;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for account server calls: password, pass-token and verification-code login, SIM
 * and phone registration, find-device status, user info and sns tokens. A response body's "code"
 * of 0 is treated as success throughout.
 */
public final class CloudHelper {

    public static final String URL_ACCOUNT_BASE = CloudClient.URL_ACCOUNT_BASE;

    public static final String URL_ACCOUNT_API_BASE = CloudClient.URL_ACOUNT_API_BASE;

    public static final String URL_ACCOUNT_API_V2_BASE = CloudClient.URL_ACCOUNT_API_V2_BASE;

    public static final String URL_ACCOUNT_API_V3_BASE = CloudClient.URL_ACCOUNT_API_V3_BASE;

    public static final String URL_ACCOUNT_SAFE_API_BASE = CloudClient.URL_ACCOUNT_SAFE_API_BASE;

    public static final String URL_MIC_BASE = CloudClient.URL_MIC_BASE;

    /**
     * Filled with the user id and the hashed IMEI.
     */
    public static final String URL_SIM_FULL_INFO = URL_ACCOUNT_SAFE_API_BASE
            + "/user/%s/dev/%s/sim/full";

    public static final String URL_GET_USER_CORE_INFO = URL_ACCOUNT_SAFE_API_BASE
            + "/user/%s/coreInfo";

    public static final String URL_LOGIN_AUTH = URL_ACCOUNT_BASE + "/serviceLoginAuth";

    public static final String URL_LOGIN_AUTH2 = URL_ACCOUNT_BASE + "/serviceLoginAuth2";

    public static final String URL_LOGIN_AUTH_STEP2 = URL_ACCOUNT_BASE + "/loginStep2";

    public static final String URL_LOGIN = URL_ACCOUNT_BASE + "/serviceLogin";

    /**
     * Filled with the hashed IMEI.
     */
    public static final String URL_ACTIVATE_DEVICE = URL_ACCOUNT_API_BASE
            + "/activate/dev/%s/activating";

    public static final String URL_REG = URL_ACCOUNT_API_BASE + "/user/full";

    public static final String URL_USER_EXISTS = URL_ACCOUNT_API_V3_BASE + "/user@id";

    public static final String URL_SEND_ACTIVATE_MESSAGE = URL_ACCOUNT_API_BASE
            + "/sendActivateMessage";

    public static final String URL_CONFIGURATION = URL_ACCOUNT_API_BASE + "/configuration";

    /**
     * Filled with the user id and a device uuid.
     */
    public static final String URL_FIND_DEVICE_STATUS = URL_MIC_BASE
            + "/mic/find/v2/user/%s/device/%s/status";

    /**
     * The code values in response bodies are compared with equals against this boxed Integer, so a
     * code that arrives as a Long or a String never counts as success.
     */
    private static final Integer INT_0 = 0;

    private static final Integer INT_1 = 1;

    public static final String URL_SNS = URL_ACCOUNT_BASE + "/sns";

    public static final String URL_SNS_BIND_AUTH = URL_SNS + "/bind/auth";

    public static final String URL_SNS_BIND_FINISH = URL_SNS + "/bind/finish";

    public static final String URL_ACCESS_TOKEN = URL_ACCOUNT_SAFE_API_BASE
            + "/user/%s/accessToken";

    public static final String URL_DELETE_ACCESS_TOKEN = URL_ACCOUNT_SAFE_API_BASE
            + "/user/%s/accessToken/full/delete";

    /**
     * Seeded once when the class loads; only generateRandomHash draws from it.
     */
    private static final Random RANDOM = new Random(System.nanoTime());

    /**
     * Do login by user name and password. User can specify captcha code to help bypass
     * login restriction.
     *
     * @param userName       user name.
     * @param password       user password
     * @param captchaCode    captcha code, if has
     * @param captchaIck     captcha ick
     * @param metaLoginData  meta login data fetched from {@link #fetchMetaLoginData(String, String)}.
     *                       If null, it will be fetched first, leading to a longer procedure.
     * @param sid            whose service token you want to get. Defaults to
     *                       <code>passport</code>
     * @return account information.
     * @throws InvalidCredentialException means that your password is not correct.
     * @throws InvalidUserNameException   means that the user name is incorrect.
     * @throws NeedCaptchaException       means that server requires user to enter captcha.
     * @throws NeedVerificationException  means that server requires user to do phone-number
     *                                    verification
     * @throws IOException                IO Error.
     * @throws InvalidResponseException   when unknown error occurs.
     */
    public static AccountInfo2 loginByPassword(String userName, String password, String captchaCode,
                                              String captchaIck,
                                              MetaLoginData2 metaLoginData, String sid)
            throws InvalidCredentialException, InvalidUserNameException,
            NeedCaptchaException, NeedVerificationException, IOException, AccessDeniedException,
            AuthenticationFailureException, InvalidResponseException {
        if (userName == null || password == null) {
            throw new NullPointerException("invalid params");
        }

        // An empty sid falls back to "passport", the main sid. processLoginContent only fetches a
        // separate service token for other sids.
        if (TextUtils.isEmpty(sid)) {
            sid = "passport";
        }

        // Without meta data, one extra round trip is made: a pass-token login is sent with no
        // token purely to collect _sign, qs and callback from the rejection.
        if (metaLoginData == null) {
            metaLoginData = fetchMetaLoginData(userName, sid);
            if (metaLoginData == null) {
                throw new InvalidResponseException("Empty meta login data");
            }
        }

        // sign, qs and callback must come from the same server reply and are echoed back
        // unchanged.
        EasyMap queryMap = new EasyMap()
                .easyPut("user", userName)
                .easyPut("pwd", password)
                .easyPut("_sign", metaLoginData.sign)
                .easyPut("qs", metaLoginData.qs)
                .easyPut("callback", metaLoginData.callback)
                .easyPutOpt("sid", sid)
                .easyPutOpt("captCode", captchaCode)
                .easyPut("_json", "true");

        // getDeviceId returns null when the slot-0 device id cannot be read, and that value is
        // still passed to the hash.
        String deviceId = hashDeviceInfo(getDeviceId());

        EasyMap headerMap = new EasyMap()
                .easyPut("deviceId", deviceId)
                .easyPutOpt("ick", captchaIck);

        // A null response is turned into IOException, so callers see one failure type for "no
        // reply".
        HttpResponse response = CloudRequest.post(URL_LOGIN_AUTH2, queryMap, headerMap, true);
        if (response == null) {
            throw new IOException("failed to get response from server");
        }

        // process login content
        return processLoginContent(response, sid);
    }

    /**
     * Fetch meta login data from server by logging in without a pass token.
     *
     * @param userName user name.
     * @param sid      service id.
     * @return meta login data carried by the rejected login.
     */
    public static MetaLoginData2 fetchMetaLoginData(String userName, String sid)
            throws InvalidUserNameException, IOException, AccessDeniedException,
            AuthenticationFailureException, InvalidResponseException {
        // With a null pass token the server is expected to reject the login with code 70016.
        // processLoginContent turns that into InvalidCredentialException carrying the meta login
        // data, which is the value returned here. A success, or a null result from a parse
        // failure, is treated as an invalid response. InvalidUserNameException and other errors
        // propagate unchanged.
        try {
            loginByPassToken(userName, null, sid);
            throw new InvalidResponseException("Unexpected login success with empty pass token");
        } catch (InvalidCredentialException e) {
            return e.getMetaLoginData();
        }
    }

    /**
     * Logs in with a stored pass token for the given sid; an empty sid means "passport". passToken
     * may be null, which is how fetchMetaLoginData provokes the rejection that carries meta login
     * data.
     */
    public static AccountInfo2 loginByPassToken(String userId, String passToken, String sid)
            throws InvalidCredentialException, InvalidUserNameException, IOException,
            AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        if (TextUtils.isEmpty(sid)) {
            sid = "passport";
        }

        EasyMap queryMap = new EasyMap().easyPutOpt("sid", sid)
                .easyPut("_json", "true");

        String deviceId = hashDeviceInfo(getDeviceId());
        EasyMap headerMap = new EasyMap().easyPut("userId", userId)
                .easyPut("deviceId", deviceId).easyPutOpt("passToken", passToken);

        HttpResponse response = CloudRequest.get(URL_LOGIN, queryMap, headerMap, true);
        if (response == null) {
            throw new IOException("failed to get response from service server");
        }

        // A pass-token login is not expected to ask for a captcha or a verification code, so
        // either challenge is reported as an invalid response. That keeps both exceptions out of
        // this method's throws list.
        try {
            return processLoginContent(response, sid);
        } catch (NeedVerificationException e) {
            throw new InvalidResponseException("Unexpected NeedVerificationException");
        } catch (NeedCaptchaException e) {
            throw new InvalidResponseException("Unexpected NeedCaptchaException");
        }
    }

    /**
     * Do login with verification code. User should first get a phone number registered to the
     * account and receive a verification code from this number. Params userName and
     * verificationCode is user inputs, metaLoginData is returned from
     * {@link #loginByPassword(String, String, String, String, MetaLoginData2, String)}
     *
     * @param userName         user name.
     * @param verificationCode verification code.
     * @param metaLoginData    meta login data.
     * @param trust            whether the device is trusted.
     * @param step1Token       token replied by server when login step 1 is complete
     * @return account information.
     * @throws InvalidCredentialException server treat user name/verify code combination is not
     *                                    correct.
     * @throws InvalidResponseException   when unknown error occurs.
     * @throws IOException                when network error occurs.
     * @throws InvalidUserNameException   when server can not recognize user name (user not
     *                                    register)
     */
    public static AccountInfo2 loginByVerifyCode(String userName, String verificationCode,
                                                MetaLoginData2 metaLoginData, boolean trust,
                                                String step1Token, String sid)
            throws InvalidCredentialException, InvalidUserNameException, NeedVerificationException,
            IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        // Unlike loginByPassword, meta data is required here: it must be the one carried by the
        // NeedVerificationException from step one.
        if (userName == null || verificationCode == null || metaLoginData == null) {
            throw new NullPointerException("invalid params");
        }
        if (TextUtils.isEmpty(sid)) {
            sid = "passport";
        }

        EasyMap<String, String> queryMap = new EasyMap<String, String>()
                .easyPut("user", userName).easyPut("code", verificationCode)
                .easyPut("_sign", metaLoginData.sign).easyPut("qs", metaLoginData.qs)
                .easyPut("callback", metaLoginData.callback)
                .easyPut("trust", trust ? "true" : "false")
                .easyPutOpt("sid", sid)
                .easyPut("_json", "true");

        String deviceId = hashDeviceInfo(getDeviceId());
        // step1Token is the header value that came with the 81003 reply.
        EasyMap<String, String> headerMap = new EasyMap<String, String>()
                .easyPut("deviceId", deviceId)
                .easyPut("step1Token", step1Token);
        HttpResponse response = CloudRequest.post(URL_LOGIN_AUTH_STEP2, queryMap, headerMap, true);
        if (response == null) {
            throw new IOException("failed to get response from service server");
        }

        // A captcha request is not expected at step two. A repeated NeedVerificationException
        // still propagates to the caller.
        try {
            // process login content
            return processLoginContent(response, sid);
        } catch (NeedCaptchaException e) {
            throw new InvalidResponseException("Unexpected NeedCaptchaException");
        }
    }

    /**
     * process response from account server. Note that when non-main account sid is requested, this
     * function will do a second call to that sid for service token.
     *
     * @param response response returned from server.
     * @return account information, or null when the response can not be parsed.
     * @throws InvalidCredentialException Server reject user login for password/device incorrect.
     * @throws InvalidResponseException   for other unknown errors.
     * @throws IOException                for network errors.
     * @throws InvalidUserNameException   user id does not exist on server.
     */
    protected static AccountInfo2 processLoginContent(HttpResponse response, String sid)
            throws InvalidCredentialException, InvalidUserNameException, NeedCaptchaException,
            NeedVerificationException, IOException, AccessDeniedException,
            InvalidResponseException {
        String content = response.getBody();
        // The body must begin with the literal marker; anything else, including an error page, is
        // rejected before JSON parsing.
        if (!content.startsWith("&&&START&&&")) {
            throw new InvalidResponseException("Result does not start with &&&START&&&");
        }

        // Strips the marker so the rest parses as JSON, e.g. "&&&START&&&{"code":0}" becomes
        // "{"code":0}".
        String dataString = content.substring("&&&START&&&".length());

        JSONObject data;
        String userId = null;
        String passToken = null;
        String extensionPragma = null;
        try {
            data = new JSONObject(dataString);
            int resultCode = data.getInt("code");
            switch (resultCode) {
                case 0: // login success
                    userId = response.getHeader("userId");
                    passToken = response.getHeader("passToken");
                    extensionPragma = response.getHeader("extension-pragma");
                    if (TextUtils.isEmpty(userId)) {
                        throw new InvalidResponseException("no user Id");
                    } else if (TextUtils.isEmpty(passToken)) {
                        throw new InvalidResponseException("no passToken in login response");
                    } else if (TextUtils.isEmpty(extensionPragma)) {
                        throw new InvalidResponseException("empty extension-pragma");
                    }
                    break;
                case 20003: // User Name incorrect
                    throw new InvalidUserNameException();
                // One code covers both a wrong password and a wrong captcha. The fresh _sign, qs
                // and callback carried in the exception must be used on the retry.
                case 70016: // Captcha code incorrect, Password incorrect
                    String sign = data.getString("_sign");
                    String qs = data.getString("qs");
                    String callback = data.getString("callback");
                    String captchaUrl = data.getString("captchaUrl");
                    // A JSON null in captchaUrl reads back as the text "null", so it is turned
                    // into a real null to mean no captcha is shown.
                    if (TextUtils.equals("null", captchaUrl)) {
                        captchaUrl = null;
                    }

                    throw new InvalidCredentialException(new MetaLoginData2(sign, qs, callback), captchaUrl);
                // This reply carries only a captcha URL and no new meta login data, so the caller
                // keeps the meta data it already has.
                case 87001: // captcha required
                    captchaUrl = data.getString("captchaUrl");
                    throw new NeedCaptchaException(captchaUrl);
                // The step1Token header of this reply, together with the meta data, is what
                // loginByVerifyCode needs for the second step.
                case 81003: // verification code required
                    sign = data.getString("_sign");
                    qs = data.getString("qs");
                    callback = data.getString("callback");
                    String step1Token = response.getHeader("step1Token");
                    throw new NeedVerificationException(new MetaLoginData2(sign, qs, callback), step1Token);
                default:
                    throw new InvalidResponseException("Unknown result code " + resultCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Only a code 0 reply reaches this point, so userId, passToken and extensionPragma are all
        // non-empty here.
        Long nonce = null;
        String security = null;
        String psecurity = null;
        try {
            JSONObject extObject;
            try {
                extObject = new JSONObject(extensionPragma);
                security = extObject.optString("ssecurity");
                nonce = extObject.optLong("nonce");
                psecurity = extObject.optString("psecurity");
            } catch (JSONException e) {
                psecurity = null;
            }

            if (security == null || nonce == null || psecurity == null) {
                throw new InvalidResponseException("security, nonce or psecurity is null");
            }

            // For a sid other than the main one, get the service token of that sid and return
            if (!TextUtils.isEmpty(sid)
                    && !"passport".equals(sid)) {
                String clientSign = getClientSign(nonce, security);

                if (clientSign == null) {
                    Log.e("CloudHelper", "failed to get client sign");
                    throw new InvalidResponseException("sign parameters failure");
                } else {
                    EasyMap<String, String> queryMap = new EasyMap<String, String>(
                            "clientSign", clientSign);

                    // Get service token
                    String location = data.getString("location");
                    HttpResponse serviceTokenResponse;
                    try {
                        // An authentication failure on this second request is logged and treated
                        // like no response, so it surfaces as InvalidResponseException.
                        serviceTokenResponse = CloudRequest
                                .get(location, queryMap, null, false);
                    } catch (AuthenticationFailureException e) {
                        Log.w("CloudHelper", "processLoginContent", e);
                        serviceTokenResponse = null;
                    }
                    if (serviceTokenResponse == null) {
                        throw new InvalidResponseException(
                                "no response when get service token");
                    }
                    String serviceToken = serviceTokenResponse.getHeader("serviceToken");
                    if (TextUtils.isEmpty(serviceToken)) {
                        throw new InvalidResponseException(
                                "no service token contained in response");
                    } else {
                        AccountInfo2 accountInfo = new AccountInfo2(userId, passToken, serviceToken,
                                security, psecurity);
                        return accountInfo;
                    }
                }
            }
            // A "passport" login carries no service token; only the pass token and psecurity are
            // kept.
            return new AccountInfo2(userId, passToken, psecurity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * send reg sms to primary sim.
     *
     * @param accIntent register sms sent intent to account receiver.
     * @param imei      phone IMEI.
     * @param imsi      SIM IMSI.
     * @param znCode    can be "86", etc.
     * @param targetNumber target phone number.
     */
    public static void sendSimRegSms(Context context, int sub, PendingIntent accIntent, String imei, String imsi,
                                     String znCode, String targetNumber) {
        Log.v("CloudHelper", "sending reg sms for sim " + imsi + " to: " + targetNumber);
        // The message is "MX/<hashed imei>/<hashed imsi>/<znCode>"; the raw identifiers never go
        // into the SMS text.
        imei = hashDeviceInfo(imei);
        imsi = hashDeviceInfo(imsi);
        String text = "MX/" + imei + "/" + imsi + "/" + znCode;

        // Sent on the given subscription; only the sent intent is supplied, with no delivery
        // intent.
        SmsSenderFactory.getSmsSender(context).sendTextMessage(sub, targetNumber, null, text, accIntent, null);
    }

    /**
     * query phone number directly from server.
     *
     * @param imei phone IMEI.
     * @param imsi SIM IMSI.
     * @return phone number linked to imei and imsi combination.
     * @throws InvalidResponseException when IMEI or IMSI is invalid
     * @throws IOException              when network error occurs.
     */
    public static String queryActivatedPhone(String imei, String imsi) throws IOException,
            InvalidResponseException {
        // The server stores hashed identifiers, so both are hashed before going into the URL and
        // the query.
        imei = hashDeviceInfo(imei);
        imsi = hashDeviceInfo(imsi);

        String url = String.format(URL_ACTIVATE_DEVICE, imei);
        EasyMap<String, String> queryMap = new EasyMap<String, String>("imsi", imsi);

        MapContent responseMap = null;
        // Access and authentication failures are only logged and then surface as IOException
        // below.
        try {
            responseMap = CloudRequest.getJson(url, queryMap, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        if (responseMap == null) {
            throw new IOException("failed to get response from server");
        } else {
            Object code = responseMap.getFromBody("code");
            if (INT_0.equals(code)) {
                Object dataObj = responseMap.getFromBody("data");
                if (dataObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) dataObj;
                    Object phone = dataMap.get("phone");
                    Object respImsi = dataMap.get("imsi");
                    // The reply counts only if its imsi equals the hashed imsi sent. A mismatch or
                    // a non-string phone returns null, not an exception. A non-zero code or
                    // non-map data throws.
                    if (imsi.equals(respImsi) && phone instanceof String) {
                        return (String) phone;
                    } else {
                        return null;
                    }
                }
            }
            throw new InvalidResponseException("invalid response from server, description:"
                    + responseMap.getFromBody("description"));
        }
    }

    /**
     * Query SIM infos by matching the SIM IMSIs to mobile number.
     *
     * @param userId       user id.
     * @param imei         phone imei.
     * @param simCardInfos SIM cards.
     * @param serviceToken service token
     * @param security     security used to sign the request.
     * @return Set of SIM with fully filled phone number.
     * @throws CipherException if error occurs when encoding the request.
     */
    public static Set<SimCardInfo> querySimInfos(String userId, String imei,
                                                Set<SimCardInfo> simCardInfos, String serviceToken,
                                                String security)
            throws CipherException, AuthenticationFailureException {
        // Returns null on any request failure or non-zero code, and a possibly empty set on
        // success. Each card's IMSI is hashed, while its phone number is sent as is.
        imei = hashDeviceInfo(imei);
        JSONArray simInfoArray = new JSONArray();
        for (SimCardInfo card : simCardInfos) {
            JSONObject json = new JSONObject();
            try {
                json.put("imsi", hashDeviceInfo(card.getImsi()));
                json.put("phone", card.getPhoneNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            simInfoArray.put(json);
        }
        EasyMap<String, String> queryMap = new EasyMap<String, String>();
        queryMap.easyPut("imsis", simInfoArray.toString());
        queryMap.easyPut("targetSid", "micloud");
        EasyMap<String, String> headerMap = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);

        Set<SimCardInfo> simInfos = null;
        String url = String.format(URL_SIM_FULL_INFO, userId, imei);

        MapContent responseMap = null;
        // Request failures are logged and swallowed; only CipherException from signing reaches the
        // caller.
        try {
            responseMap = SignedCloudRequest.postSigned(url, queryMap, headerMap, true, security);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        }
        if (responseMap == null) {
            Log.w("CloudHelper", "no response when getting SIM activate info");
        } else {
            Object code = responseMap.getFromBody("code");
            if (INT_0.equals(code)) {
                Object dataObj = responseMap.getFromBody("data");
                if (dataObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) dataObj;
                    Object listObj = dataMap.get("list");
                    if (listObj instanceof List<?>) {
                        List<?> list = (List<?>) listObj;
                        simInfos = new HashSet<SimCardInfo>();
                        for (Object item : list) {
                            if (!(item instanceof Map)) {
                                // drop invalid entry.
                                continue;
                            }
                            @SuppressWarnings("unchecked")
                            Map<String, Object> itemMap = (Map<String, Object>) item;
                            Object imsi = itemMap.get("imsi");
                            Object phone = itemMap.get("phone");
                            Object phoneTicket = itemMap.get("phoneTicket");
                            // Entries lacking a string imsi, a string phone or any phoneTicket are
                            // dropped. The resulting SimCardInfo holds the server's imsi string.
                            if (imsi instanceof String && phone instanceof String
                                    && phoneTicket != null) {
                                try {
                                    SimCardInfo simCardInfo = new SimCardInfo((String) imsi,
                                            (String) phone);
                                    simCardInfo.setPhoneTicket(phoneTicket.toString());
                                    simInfos.add(simCardInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.w("CloudHelper", "imsi, phone, or phoneTicket is null");
                            }
                        }
                    } else {
                        Log.e("CloudHelper", "no invalid list contained in response");
                    }
                } else {
                    Log.e("CloudHelper", "no invalid data contained in response");
                }
            } else {
                Log.e("CloudHelper",
                        String.format("failed to get SIM activate info, code:%s, reason:%s, "
                                        + "description:%s", responseMap.getFromBody("code"),
                                responseMap.getFromBody("reason"),
                                responseMap.getFromBody("description")));
            }
        }
        return simInfos;
    }

    /**
     * send reg message to server.
     *
     * @param regIntent sms sent intent.
     * @param imei      phone IMEI.
     * @param imsi      SIM IMSI.
     * @param code      can be "86", etc.
     * @param target    target phone number.
     * @return true if reg message has been sent, false otherwise.
     */
    @SuppressWarnings("unused")
    public static boolean sendRegSms(Context context, PendingIntent regIntent, String imei,
                                     String imsi, String code, String target) {
        // Same idea as sendSimRegSms but with an "XM/" prefix, and it is sent through the default
        // SmsManager rather than a per-subscription sender.
        imei = hashDeviceInfo(imei);
        imsi = hashDeviceInfo(imsi);

        boolean messageSent = false;
        Log.v("CloudHelper", "sending reg sms to: " + target);
        if (!TextUtils.isEmpty(target)) {
            String text = "XM/" + imei + "/" + imsi + "/" + code;
            SmsManager sender = SmsManager.getDefault();
            sender.sendTextMessage(target, null, text, regIntent, null);
            messageSent = true;
        }

        // true only means the message was handed to SmsManager for a non-empty target, not that it
        // was delivered.
        return messageSent;
    }

    /**
     * register an account with user email and password.
     *
     * @param email    user email.
     * @param password user password.
     * @return user id.
     * @throws InvalidResponseException if server returns an invalid response.
     * @throws IOException              when no response is received.
     */
    public static String regByEmail(String email, String password) throws IOException,
            InvalidResponseException {
        EasyMap<String, String> queryMap = new EasyMap<String, String>().easyPut("email", email)
                .easyPut("password", password);

        MapContent responseMap = null;
        try {
            responseMap = CloudRequest.postJson(URL_REG, queryMap, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        // No response becomes IOException. Success needs code 0 and a userId in data; every other
        // reply is logged and thrown.
        if (responseMap == null) {
            throw new IOException("failed to register, no response");
        } else {
            Object code = responseMap.getFromBody("code");
            if (INT_0.equals(code)) {
                Object dataObj = responseMap.getFromBody("data");
                Log.d("CloudHelper", "get data node:" + dataObj);
                if (dataObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) dataObj;
                    Object userId = dataMap.get("userId");
                    if (userId != null) {
                        return userId.toString();
                    }
                }
            }

            Log.w("CloudHelper",
                    String.format("register failed, code: %s, description: %s", code,
                            responseMap.getFromBody("description")));

            throw new InvalidResponseException(
                    "failed to register due to invalid response from server");
        }
    }

    /**
     * fetch the sms gateway configuration ("mo" node of the server configuration) as json string.
     */
    public static String fetchSmsGateway() throws IOException, InvalidResponseException {
        // Every transport and JSON failure is caught and collapses into the single
        // InvalidResponseException at the end.
        try {
            HttpResponse resp = CloudRequest.get(URL_CONFIGURATION, null, null, true);
            JSONObject jsonObj = new JSONObject(resp.getBody());
            /* check if code == 0 */
            int code = jsonObj.getInt("code");
            if (code != 0) {
                throw new InvalidResponseException("fetchSmsGateway: code = " + code);
            }
            /* get data node */
            JSONObject data = jsonObj.getJSONObject("data");
            if (data == null) {
                throw new InvalidResponseException("fetchSmsGateway: null data");
            }
            /* get mo node */
            JSONObject mo = data.getJSONObject("mo");
            if (mo == null) {
                throw new InvalidResponseException("fetchSmsGateway: null mo");
            }
            // Returns only the "mo" object, serialized as a JSON string.
            return mo.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new InvalidResponseException(
                "failed to get sms gw due to invalid response from server");
    }

    /**
     * send activate email to user mailbox.
     *
     * @param userId user id.
     * @param email  user email address.
     * @throws IOException for errors.
     */
    public static void sendActivateEmail(String userId, String email) throws IOException,
            InvalidResponseException {
        // "EM" is the address type used for email here, as in the email availability check.
        EasyMap<String, String> queryMap = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("addressType", "EM").easyPut("address", email);

        MapContent responseMap = null;
        try {
            responseMap = CloudRequest.getJson(URL_SEND_ACTIVATE_MESSAGE, queryMap, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        if (responseMap == null) {
            throw new IOException("failed to register, no response");
        } else {
            Object code = responseMap.getFromBody("code");
            // Only code 0 counts as sent; no other field of the reply is read.
            if (INT_0.equals(code)) {
                /* succeed sending activate email */
            } else {
                throw new InvalidResponseException("invalid response, failed to send activate email");
            }
        }
    }

    /**
     * Report device model to the cloud server.
     *
     * @param context          app context.
     * @param userId           user id
     * @param encryptedToken    user service token
     * @param sid              service id.
     */
    @SuppressWarnings("unused")
    public static void reportDeviceModel(Context context, String userId, String encryptedToken,
                                         String sid) throws AuthenticationFailureException {
        // Only the device model is reported.
        HashMap<String, Object> deviceInfo = new HashMap<String, Object>(1);
        deviceInfo.put("model", Build.MODEL);
        CloudClient.reportEvent(context, userId, encryptedToken, sid, deviceInfo);
    }

    /**
     * Enable find device function so when phone is blocked, user is able to query its location on
     * server.
     *
     * @param context      app content.
     * @param userId       user id.
     * @param serviceToken service token.
     * @param security     security used to sign the request.
     * @param simCards     SIM card info.
     * @param getToken     whether to get device token from server.
     * @return user device's FindMyDevice token.
     * @throws IOException              when network problem occurs.
     * @throws CipherException          when error occurs with common parameter encoding.
     */
    public static String enableFindDevice(Context context, String userId, String serviceToken,
                                          String security, Iterable<Pair<String, String>> simCards,
                                          boolean getToken) throws IOException, CipherException,
            InvalidResponseException, AccessDeniedException, AuthenticationFailureException {
        String deviceUuid = CloudClient.getDeviceUuid(context);

        JSONArray phoneInfoArray = new JSONArray();
        // A null or empty simCards yields an empty array, which turns the feature "off".
        if (simCards != null) {
            for (Pair<String, String> pair : simCards) {
                JSONObject json = new JSONObject();
                try {
                    json.put("imsi", hashDeviceInfo(pair.first));
                    json.put("phone", pair.second);
                } catch (JSONException e) {
                    Log.e("CloudHelper", "failed when construct phone info", e);
                }
                phoneInfoArray.put(json);
            }
        }

        EasyMap<String, String> queryMap = new EasyMap<String, String>("phoneInfo",
                phoneInfoArray.toString());
        // For example, two SIM pairs send action "on" with both entries; none sends "off" with
        // "[]".
        queryMap.put("action", phoneInfoArray.length() > 0 ? "on" : "off");
        EasyMap<String, String> headerMap = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);

        MapContent responseMap = SignedCloudRequest.postSigned(
                String.format(URL_FIND_DEVICE_STATUS, userId, deviceUuid), queryMap, headerMap,
                true, security);

        Object info = responseMap.getFromBody("code");
        // A non-zero code throws. With code 0, the result is null unless getToken is set, and then
        // a missing string token throws.
        if (INT_0.equals(info)) {
            if (getToken) {
                Object data = responseMap.getFromBody("data");
                if (data instanceof Map) {
                    Object token = ((Map<?, ?>) data).get("token");
                    if (token instanceof String) {
                        return (String) token;
                    }
                }
                throw new InvalidResponseException(
                        "invalid response for enable find device, malformed response");
            }
        } else {
            throw new InvalidResponseException(
                    "invalid response when enable find device, dspt: " + responseMap.getFromBody(
                            "description"));
        }
        return null;
    }

    /**
     * query phone infos and find device token from server.
     *
     * @param userId       user id.
     * @param serviceToken service token.
     * @param security     security used to sign the request.
     * @param deviceUuid   device uuid.
     * @return phone-token pairs.
     * @throws IOException              when network error occurs.
     * @throws AccessDeniedException    when http response error occurs
     * @throws AuthenticationFailureException when service token is incorrect or has timed out.
     * @throws CipherException          when error occurs with common parameter.
     * @throws InvalidResponseException when invalid response returned.
     */
    public static TokenPairs queryFindDevice(String userId, String serviceToken, String security,
                                             String deviceUuid) throws IOException,
            AccessDeniedException, AuthenticationFailureException,
            CipherException, InvalidResponseException {
        // The device uuid is hashed before it goes into the URL.
        deviceUuid = hashDeviceInfo(deviceUuid);

        EasyMap<String, String> headerMap = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);
        MapContent response = SignedCloudRequest.getSigned(
                String.format(URL_FIND_DEVICE_STATUS, userId, deviceUuid), null, headerMap, true,
                security);

        // A non-zero code or a missing string token throws. phoneInfo entries whose imsi or phone
        // is not a string are skipped, so the pair list may be empty.
        Object info = response.getFromBody("code");
        if (INT_0.equals(info)) {
            Object data = response.getFromBody("data");
            if (data instanceof Map) {
                Map<?, ?> dataMap = (Map<?, ?>) data;
                Object phoneInfo = dataMap.get("phoneInfo");
                Object token = dataMap.get("token");

                List<Pair<String, String>> pairList = new ArrayList<Pair<String, String>>();
                if (phoneInfo instanceof List<?>) {
                    for (Object item : (List<?>) phoneInfo) {
                        if (item instanceof Map) {
                            Map<?, ?> itemMap = (Map<?, ?>) item;
                            Object hashedImsi = itemMap.get("imsi");
                            Object phone = itemMap.get("phone");
                            if (hashedImsi instanceof String && phone instanceof String) {
                                pairList.add(new Pair<String, String>((String) hashedImsi, (String) phone));
                            }
                        }
                    }
                }
                if (token instanceof String) {
                    return new TokenPairs(pairList, (String) token);
                }
            }
            throw new InvalidResponseException(
                    "invalid response for query find device, malformed response");
        } else {
            throw new InvalidResponseException(
                    "invalid response when query find device, dspt: " + response.getFromBody(
                            "description"));
        }
    }

    /**
     * check if the phone number is available to use: not bind to other account, and not used for
     * other account on this phone.
     *
     * @param context application context.
     * @param phone   phone number.
     * @param simId   SIM id of the card to be checked.
     * @return true if the phone number is available to use, false otherwise.
     * @throws IOException              when network error occurs.
     * @throws InvalidResponseException when invalid response returned from server.
     */
    public static boolean checkPhoneAvailability(Context context, String phone, String simId)
            throws IOException, InvalidResponseException {
        // Both conditions must hold. The local flag is read first, so when "reg_sim_id_<simId>"
        // (e.g. "reg_sim_id_3") is already set, no network call is made. A server user id of "-1"
        // is treated as no account bound.
        return !PrefStore.getBoolean2(context, "reg_sim_id_" + simId, false)
                && "-1".equals(queryUserId(phone, "PH"));
    }

    /**
     * check if the email has not been used on another account.
     *
     * @param email email address.
     * @return true if the email is available to use, false otherwise.
     * @throws IOException              when network error occurs.
     * @throws InvalidResponseException when invalid response returned from server.
     */
    @SuppressWarnings("unused")
    public static boolean checkEmailAvailability(String email) throws IOException,
            InvalidResponseException {
        return "-1".equals(queryUserId(email, "EM"));
    }

    @SuppressWarnings("unused")
    public static String getEmailUserId(String email) throws IOException,
            InvalidResponseException {
        String userId = queryUserId(email, "EM");
        // The "-1" no-account answer is mapped to null for callers.
        return "-1".equals(userId) ? null : userId;
    }

    public static String getMxUserId(String phone) throws IOException,
            InvalidResponseException {
        String userId = queryUserId(phone, "MXPH");
        return "-1".equals(userId) ? null : userId;
    }

    /**
     * Three random ints plus any extra strings are concatenated, hashed with MD5 and cut to 16 hex
     * characters. For example, the 16-byte digest gives 32 hex characters, of which the first 16
     * are kept. A null element of extra is appended as the text "null".
     */
    public static String generateRandomHash(String... extra) {
        StringBuilder builder = new StringBuilder();
        builder.append(RANDOM.nextInt());
        builder.append(RANDOM.nextInt());
        builder.append(RANDOM.nextInt());
        for (String s : extra) {
            builder.append(s);
        }
        String str = builder.toString();
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IllegalStateException("failed to get MD5");
        }
        // getBytes uses the platform default charset, so non-ASCII extras can hash differently
        // across platforms.
        byte[] digest = md.digest(str.getBytes());
        return new String(Hex.encodeHex(digest)).substring(0, 16);
    }

    /**
     * query user id by external id.
     *
     * @param externalId user external id, can be phone or email.
     * @param externalIdType external id type, e.g. PH for phone, EM for email
     * @return user id of externalId.
     * @throws IOException              for network errors.
     * @throws InvalidResponseException for invalid response.
     */
    private static String queryUserId(String externalId, String externalIdType) throws IOException,
            InvalidResponseException {
        // Access and authentication failures are only logged and end up as IOException below.
        EasyMap<String, String> queryMap = new EasyMap<String, String>().easyPut("type",
                externalIdType).easyPut("externalId", externalId);

        MapContent responseMap = null;
        try {
            responseMap = CloudRequest.getJson(URL_USER_EXISTS, queryMap, null, true);
        } catch (AccessDeniedException e) {
            LogHelper.error(e);
        } catch (AuthenticationFailureException e) {
            LogHelper.error(e);
        }
        if (responseMap == null) {
            throw new IOException("failed to get response when getting user id");
        } else {
            Object code = responseMap.getFromBody("code");
            // Returns whatever userId the server sends, including "-1", which callers treat as no
            // account.
            if (INT_0.equals(code)) {
                Object dataObj = responseMap.getFromBody("data");
                if (dataObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) dataObj;
                    Object userId = dataMap.get("userId");
                    if (userId != null) {
                        return userId.toString();
                    }
                }
            }
        }
        // responseMap is non-null here, because the null case already threw.
        throw new InvalidResponseException(String.format("server error when getting user id, "
                        + "reason:%s, description:%s, code:%s", responseMap.getFromBody("reason"),
                responseMap.getFromBody("description"), responseMap.getFromBody("code")));
    }

    /**
     * generate "clientSign" value that will be used by CloudRequest login method.
     *
     * @param nonce    nonce returned from server.
     * @param security security returned from server.
     * @return "clientSign". null if failed
     */
    protected static String getClientSign(Long nonce, String security) {
        // The only signed parameter is "nonce"; method and URL are passed as null to the signer.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nonce", String.valueOf(nonce));
        return CloudCoder.generateSignature(null, null, params, security);
    }

    /**
     * All device identifiers go through this one hash, so values hashed here match the hashed
     * IMSIs returned by the find-device query.
     */
    public static String hashDeviceInfo(String deviceInfo) {
        return CloudCoder.hashDeviceInfo(deviceInfo);
    }

    public static QuotaParser queryMiCloudStatus(String userId, String locale, String serviceToken,
                                             String security) throws IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException,
            InvalidResponseException {
        String deviceId = hashDeviceInfo(getDeviceId());
        String ua = CloudClient.getUserAgent();
        EasyMap<String, String> headerMap = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken).easyPut("deviceId", deviceId);
        EasyMap<String, String> queryMap = new EasyMap<String, String>().easyPut("version", ua)
                .easyPut("_locale", locale);
        // The user id fills the %s in the overview path.
        String statusUrl = "https" + "://statusapi.cloud.example" + "/mic/status/v2/user/"
                + "%s" + "/overview";
        statusUrl = String.format(statusUrl, userId);
        MapContent response = SignedCloudRequest.getSigned(statusUrl, queryMap, headerMap,
                true, security);

        // Unlike the user-info query, a non-zero code or non-map data returns null here instead of
        // throwing.
        Object code = response.getFromBody("code");
        if (INT_0.equals(code)) {
            Object data = response.getFromBody("data");
            if (data instanceof Map) {
                QuotaParser result = new QuotaParser(userId);
                result.loadFromMap((Map) data);
                return result;
            }
        }
        return null;
    }

    public static UserInfo getXiaomiUserInfo(String userId, String serviceToken, String security)
            throws IOException, AccessDeniedException, AuthenticationFailureException,
            CipherException, InvalidResponseException {
        EasyMap<String, String> headerMap = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);
        MapContent response = SignedCloudRequest.getSigned(
                String.format(URL_GET_USER_CORE_INFO, userId), null, headerMap, true, security);

        Object code = response.getFromBody("code");
        if (INT_0.equals(code)) {
            Object data = response.getFromBody("data");
            if (data instanceof Map) {
                UserInfo info = new UserInfo(userId);
                @SuppressWarnings("unchecked") Map<String, Object> dataMap = (Map<String, Object>) data;
                Object userName = dataMap.get("userName");
                Object addresses = dataMap.get("userAddresses");
                if (userName instanceof String) {
                    info.setUserName((String) userName);
                }
                Object icon = dataMap.get("icon");
                if (icon instanceof String) {
                    String origin = (String) icon;
                    // The avatar path gets "_320" before its extension, e.g. "a/icon.jpg" becomes
                    // "a/icon_320.jpg". With no dot, or only a leading one, no avatar is set.
                    int lastDotPos = origin.lastIndexOf(".");
                    if (origin.length() > 0 && lastDotPos > 0) {
                        String string = origin.substring(0, lastDotPos);
                        String ext = origin.substring(origin.lastIndexOf("."));
                        string += "_320" + ext;
                        info.setAvatarAddress(string);
                    }
                }
                if (addresses instanceof List<?>) {
                    for (Object addr : (List<?>) addresses) {
                        if (addr instanceof Map) {
                            //noinspection unchecked
                            Map<String, Object> addrMap = (Map<String, Object>) addr;
                            Object addressType = addrMap.get("addressType");
                            Object addr2 = addrMap.get("address");
                            Object flags = addrMap.get("flags");
                            if (addressType instanceof Integer && addr2 instanceof String) {
                                int flagValue = 0;
                                if (flags instanceof Integer) {
                                    flagValue = (Integer) flags;
                                }
                                // Bit 0x2 of flags marks the primary address; flags 3 counts as
                                // primary, 1 does not. Missing flags count as 0.
                                boolean primary = ((flagValue & 0x2) != 0);
                                // Type 1 sets the phone and type 2 the email, both only when
                                // primary; type 9 sets the nickname. Other types are ignored.
                                switch ((Integer) addressType) {
                                    case 1:
                                        if (primary) {
                                            info.setPhone((String) addr2);
                                        }
                                        break;
                                    case 2:
                                        if (primary) {
                                            info.setEmail((String) addr2);
                                        }
                                        break;
                                    case 9:
                                        String address2 = (String) addr2;
                                        // Everything from the last "@ALIAS" on is cut, so
                                        // "bob@ALIAS" becomes "bob". A value starting with
                                        // "@ALIAS" is kept whole.
                                        int pos = address2.lastIndexOf("@ALIAS");
                                        if (pos > 0) {
                                            address2 = address2.substring(0, pos);
                                        }
                                        info.setNickName(address2);
                                        break;
                                }
                            }
                        }
                    }
                }
                return info;
            }
        }
        // A non-zero code or non-map data throws.
        throw new InvalidResponseException("failed to get user info");
    }

    /**
     * get access token of the user's bound sns account.
     *
     * @param userId user id.
     * @param snsType type of sns.
     * @param serviceToken serviceToken needed for service access.
     * @param security security used to sign the request.
     * @return accessToken, or null if the server reports an error.
     */
    public static String getSnsAccessToken(String userId, String snsType, String serviceToken,
                                          String security) throws IOException, AccessDeniedException,
            AuthenticationFailureException,
            CipherException, InvalidResponseException {
        EasyMap<String, String> queryMap = new EasyMap<String, String>().easyPut("snsType", snsType)
                .easyPut("userId", userId);
        EasyMap<String, String> headerMap = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);
        MapContent responseMap = SignedCloudRequest.getSigned(
                String.format(URL_ACCESS_TOKEN, userId), queryMap, headerMap, true, security);
        // No response throws IOException. A non-zero code, or code 0 without map data, returns
        // null.
        if (responseMap != null) {
            Object code = responseMap.getFromBody("code");
            if (INT_0.equals(code)) {
                Object data = responseMap.getFromBody("data");
                if (data instanceof Map) {
                    //noinspection unchecked
                    Map<String, Object> dataMap = (Map<String, Object>) data;
                    return dataMap.get("key").toString();
                }
            } else {
                return null;
            }
        } else {
            throw new IOException("failed to get response to get sns accesstoken");
        }
        return null;
    }

    /**
     * delete access token of the user's bound sns account.
     *
     * @param userId user id.
     * @param snsType type of sns.
     * @param serviceToken serviceToken needed for service access.
     * @param security security used to sign the request.
     * @return true if success. false if failed.
     */
    public static boolean deleteSnsAccessToken(String userId, String snsType, String serviceToken,
                                              String security) throws IOException,
            CipherException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException {
        EasyMap<String, String> queryMap = new EasyMap<String, String>().easyPut("snsType", snsType)
                .easyPut("userId", userId);
        EasyMap<String, String> headerMap = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);
        MapContent responseMap = SignedCloudRequest.postSigned(String.format(
                URL_DELETE_ACCESS_TOKEN, userId), queryMap, headerMap, true, security);
        // true only for code 0; no response throws IOException.
        if (responseMap != null) {
            Object code = responseMap.getFromBody("code");
            if (INT_0.equals(code)) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new IOException("failed to delete sns accesstoken".length() > 0
                    ? "failed to get response to delete sns accesstoken"
                    : "failed to get response to delete sns accesstoken");
        }
    }

    /**
     * Reads the device id of slot 0 only; null when it cannot be read.
     */
    private static String getDeviceId() {
        SimTelephonyApi telephonyApi = TelephonyManagerFactory
                .getTelephonyManager(MmsLiteApplication.getInstance());
        Log.v("CloudHelper", "queryPhoneBySms: getting device id");

        return telephonyApi.getDeviceId2(0);
    }

    /**
     * get image from server using captcha url.
     *
     * @param captchaUrl url of captcha.
     * @return captcha image bitmap and its ick.
     */
    public static Pair<Bitmap, String> getCaptchaImage(String captchaUrl) {
        Pair<Bitmap, String> captchaPair = null;

        InputStreamHolder response = null;
        try {
            // The server's captchaUrl is a path and is appended to the account host.
            captchaUrl = "https://account.example" + captchaUrl;
            response = CloudRequest.get(captchaUrl, null, null);
        } catch (IOException e) {
            Log.w("CloudHelper", "getCaptchaImage", e);
        } catch (AccessDeniedException e) {
            Log.w("CloudHelper", "getCaptchaImage", e);
        } catch (AuthenticationFailureException ex) {
            Log.w("CloudHelper", "getCaptchaImage", ex);
        }
        if (response != null) {
            try {
                // BitmapFactory returns a null bitmap for undecodable data. The ick header must be
                // passed back with the captcha code at login. The stream is closed even if
                // decoding throws.
                captchaPair = Pair.create(BitmapFactory.decodeStream(response.getStream()), response.getHeader("ick"));
            } finally {
                response.closeStream();
            }
        }

        // null when the request failed; transport errors are only logged.
        return captchaPair;
    }

    /**
     * Generate extras after login.
     * @param accountInfo Account info
     * @param sid Sid of cloud account.
     * @return properties, key-value pair in map.
     */
    public static Map<String, String> buildLoginExtras(AccountInfo2 accountInfo, String sid) {
        // Builds optional account extras in independent steps. Exceptions from the network steps
        // are caught, so a failing step only leaves its keys out of the map.
        HashMap<String, String> properties = new HashMap<String, String>();

        String serviceToken;
        String security;

        // Find-device needs a "micloud" service token and security. If this login was for another
        // sid, a second pass-token login fetches them; any failure just leaves both null.
        if (!"micloud".equals(sid)) {
            serviceToken = null;
            security = null;
            try {
                AccountInfo2 accountInfo2 = loginByPassToken(accountInfo.getUserId(), accountInfo.getPassToken(),
                        "micloud");
                serviceToken = accountInfo2.getServiceToken();
                security = accountInfo2.getSecurity();
            } catch (Exception e) {
                Log.e("CloudHelper", "error when do post login work", e);
            }
        } else {
            serviceToken = accountInfo.getServiceToken();
            security = accountInfo.getSecurity();
        }

        // Find-device extras are skipped unless both values were obtained.
        if (serviceToken != null && security != null) {
            String deviceId = getDeviceId();
            // The raw device id is passed here; queryFindDevice hashes it before building the URL.
            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    TokenPairs tokenPairs = queryFindDevice(accountInfo.getUserId(), serviceToken, security, deviceId);
                    boolean findDeviceEnabled = false;

                    SimTelephonyApi simTelephony = TelephonyManagerFactory
                            .getTelephonyManager(MmsLiteApplication.getInstance());
                    // The server's pairs hold hashed IMSIs, so each slot's IMSI is hashed the same
                    // way before comparing. The search stops at the first match. If the server
                    // only knows a SIM no longer inserted, no find-device keys are added.
                    for (int i = 0, icnt = simTelephony.getPhoneCount(); i < icnt; ++i) {
                        if (findDeviceEnabled) {
                            break;
                        }
                        String imsi = simTelephony.getSimId(i);
                        if (!TextUtils.isEmpty(imsi)) {
                            String hashedImsi = CloudCoder.hashDeviceInfo(imsi);
                            for (Pair<String, String> pair : tokenPairs.pairs) {
                                if (pair.first.equals(hashedImsi)) {
                                    findDeviceEnabled = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (findDeviceEnabled) {
                        properties.put("extra_find_device_enabled", "true");
                        properties.put("extra_find_my_device_token", tokenPairs.token);
                    }
                } catch (Exception e) {
                    Log.e("CloudHelper", "error when set data", e);
                }
            }
        }

        // The sns token comes from a separate "passportapi" login. It is stored only when
        // non-empty; every failure is logged and the key is left out.
        try {
            AccountInfo2 accountInfo2 = loginByPassToken(accountInfo.getUserId(), accountInfo.getPassToken(),
                    "passportapi");
            String token = getSnsAccessToken(accountInfo.getUserId(), "SINA_WEIBO_MIUI",
                    accountInfo2.getServiceToken(), accountInfo2.getSecurity());
            if (!TextUtils.isEmpty(token)) {
                properties.put("extra_sina_weibo_access_token", token);
            }
        } catch (Exception e) {
            Log.e("CloudHelper", "error when set data", e);
        }

        return properties;
    }
}
