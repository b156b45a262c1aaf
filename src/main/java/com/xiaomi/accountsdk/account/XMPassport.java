/*
 * Client for the account server's HTTP endpoints: password, pass-token and second-step login,
 * captcha images, registration by phone or email, lookups from an address to a user ID, profile
 * fetches, and OAuth and third-party token requests. A static block reads the preview marker file
 * once and picks every base URL from it; all endpoint constants are built on those bases. The
 * login methods send their requests through processLoginContent, which turns the server's result
 * code into an AccountInfo2 or a typed exception. On success, parseLoginResult either returns
 * passport credentials or follows a location URL to fetch a service token. Password login without
 * loginData first calls getMetaLoginData, which runs a pass-token login that is expected to fail
 * with InvalidCredentialException carrying sign, qs and callback. Every member is static and every
 * field is final, so the class holds no per-instance state.
 */
package com.xiaomi.accountsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.accountsdk.account.data.MiCloudAuthInfo;
import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedCaptchaException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedNotificationException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.exception.RegisteredPhoneException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;
import com.xiaomi.mmslite.xmsf.account.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

import org.json.JSONException;
import org.json.JSONObject;

public class XMPassport {

    /**
     * True only when the marker file existed when the class was loaded; it selects the preview
     * hosts and also turns on the extra debug logging in regByPhone.
     */
    public static final boolean USE_PREVIEW;
    public static final String ACCOUNT_DOMAIN;
    public static final String URL_ACCOUNT_BASE;
    public static final String URL_ACOUNT_API_BASE;
    public static final String URL_ACOUNT_API_BASE_SECURE;
    public static final String URL_ACCOUNT_SAFE_API_BASE;
    public static final String URL_ACCOUNT_API_V2_BASE;
    public static final String URL_ACCOUNT_OAUTH_BASE;
    public static final String URL_LOGIN_AUTH2;
    public static final String URL_LOGIN_AUTH_STEP2;
    public static final String URL_USER_EXISTS;
    public static final String URL_GET_USER_CORE_INFO;
    public static final String URL_OPEN_ACCOUNT_THIRD_BASE;

    static {
        // Runs once, during class initialization, so creating or deleting the file later changes
        // nothing for classes already loaded in this process.
        USE_PREVIEW = new File("/data/system/xiaomi_account_preview").exists();
        // In every base chosen here, preview hosts use plain http and production hosts use https.
        ACCOUNT_DOMAIN = USE_PREVIEW ?
                "http://account.preview.passport.example" :
                "https://account.passport.example";
        URL_ACCOUNT_BASE = USE_PREVIEW ?
                "http://account.preview.passport.example/pass" :
                "https://account.passport.example/pass";
        URL_ACOUNT_API_BASE = USE_PREVIEW
                ? "http://api.account.preview.passport.example/pass" :
                "https://api.account.passport.example/pass";

        // Holds the same value as URL_ACOUNT_API_BASE in both modes; URL_REG and URL_REG_PHONE are
        // built from this one.
        URL_ACOUNT_API_BASE_SECURE = USE_PREVIEW
                ? "http://api.account.preview.passport.example/pass"
                : "https://api.account.passport.example/pass";
        URL_ACCOUNT_SAFE_API_BASE = USE_PREVIEW
                ? "http://api.account.preview.passport.example/pass/v2/safe"
                : "https://api.account.passport.example/pass/v2/safe";
        // These derived URLs must stay after the assignment of URL_ACCOUNT_BASE, because Java
        // rejects reading a blank final static field in the initializer before it is definitely
        // assigned.
        URL_LOGIN_AUTH2 = URL_ACCOUNT_BASE + "/serviceLoginAuth2";
        URL_LOGIN_AUTH_STEP2 = URL_ACCOUNT_BASE + "/loginStep2";
        URL_ACCOUNT_API_V2_BASE = USE_PREVIEW
                ? "http://api.account.preview.passport.example/pass/v2"
                : "https://api.account.passport.example/pass/v2";
        URL_ACCOUNT_OAUTH_BASE = USE_PREVIEW
                ? "http://account.preview.passport.example/oauth2/"
                : "https://account.passport.example/oauth2/";
        URL_USER_EXISTS = URL_ACCOUNT_API_V2_BASE + "/user@id";
        // The %s is filled with the user ID by getXiaomiUserInfo through String.format.
        URL_GET_USER_CORE_INFO = URL_ACCOUNT_SAFE_API_BASE + "/user/%s/coreInfo";

        //open平台
        URL_OPEN_ACCOUNT_THIRD_BASE = USE_PREVIEW
                ? "http://open.account.preview.passport.example/third/"
                : "https://open.account.passport.example/third/";
    }

    /**
     * Boxed zero that is compared with equals against parsed "code" values. It matches only when
     * the parser produced an Integer 0, because Integer.equals returns false for a Long or a
     * String.
     */
    private static final Integer INT_0 = 0;

    /**
     * Static initializers run in textual order, so the static block above has already set
     * URL_ACOUNT_API_BASE_SECURE when this line runs.
     */
    private static final String URL_REG =
            URL_ACOUNT_API_BASE_SECURE + "/user/full";

    private static final String URL_REG_PHONE =
            URL_REG + "/@phone";

    private static final String URL_REG_GET_VERIFY_CODE =
            URL_ACCOUNT_BASE + "/sendPhoneTicket";

    private static final String URL_REG_CHECK_VERIFY_CODE =
            URL_ACCOUNT_BASE + "/verifyPhoneRegTicket";

    private static final String URL_AUTH2_AUTHORIZE =
            URL_ACCOUNT_OAUTH_BASE +"authorize";

    public static final String URL_LOGIN = URL_ACCOUNT_BASE + "/serviceLogin";

    private static final String OPEN_URL_GET_ACCESS_TOKEN = URL_OPEN_ACCOUNT_THIRD_BASE + "getToken";

    private static final String EXTRA_RESPONSE_TYPE = "extra_response_type";
    private static final String EXTRA_SCOPE = "extra_scope";
    private static final String EXTRA_SKIP_CONFIRM = "extra_skip_confirm";
    private static final String EXTRA_STATE = "extra_state";

    private static final String OPEN_URL_REFRESH_ACCESS_TOKEN = URL_OPEN_ACCOUNT_THIRD_BASE
            + "refreshToken";

    /**
     * ICON尺寸后缀
     */
    private static final String ICON_SIZE_SUFFIX_320 = "_320";

    private static final String PASSPORT_SID = "passport";

    private static final String TAG = "XMPassport";

    /**
     * Every response body parsed as JSON here must begin with this marker; the marker is cut off
     * with substring(SAFE_PREFIX.length()) before the JSON is parsed.
     */
    private static final String SAFE_PREFIX = "&&&START&&&";
    /**
     * Login result codes matched in processLoginContent's switch; RESULT_CODE_REGISTERED_PHONE is
     * checked only in getRegisterVerifyCode.
     */
    private static final int RESULT_CODE_PASSWORD = 70016;
    private static final int RESULT_CODE_CAPTCHA = 87001;
    private static final int RESULT_CODE_VERIFICATION = 81003;
    private static final int RESULT_CODE_USERNAME = 20003;
    private static final int RESULT_CODE_SUCCESS = 0;
    private static final int RESULT_CODE_REGISTERED_PHONE = 25001;

    /**
     * 用户不存在
     */
    private static final String USER_ID_NOT_EXIST = "-1";

    /**
     * The address types are matched against the integer "addressType" of each entry in
     * getXiaomiUserInfo; entries of any other type are ignored.
     */
    private static final int USER_ADDR_TYPE_PHONE = 1;

    private static final int USER_ADDR_TYPE_EMAIL = 2;

    /**
     * 别名类型；获取用户信息的地址列表中的一种类型
     */
    private static final int USER_ADDR_TYPE_ALIAS = 9;

    /**
     * 通行证密码登录
     *
     * @param user         登录账号
     * @param serviceId    登录的sdk服务标识
     * @param userId       设备ID（可选）
     * @param password     登录密码
     * @param captCode     用户输入的验证码（可选）
     * @param captchaIck   验证码返回的response头中包含的字段（可选）
     * @param loginData    登录元数据（可选，如果输入，必须包含sign、qs、callback字段）
     * @return AccountInfo2
     */
    public static AccountInfo2 loginByPassword(String user,
                                              String serviceId,
                                              String userId,
                                              String password,
                                              String captCode,
                                              String captchaIck,
                                              MetaLoginData2 loginData) throws InvalidCredentialException, InvalidUserNameException, NeedCaptchaException, NeedVerificationException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
        // Passing false for receiveNotification means processLoginContent does not throw
        // NeedNotificationException on this path; the catch satisfies the narrower throws clause
        // and converts the exception in case it ever appears.
        try {
            return loginByPassword(user, serviceId, userId, password, captCode, captchaIck, loginData, false);
        } catch (NeedNotificationException e) {
            throw new InvalidResponseException("Unexpected NeedNotificationException");
        }

    }

    /**
     * Same flow as the seven-argument form, but with receiveNotification true a successful login
     * whose securityStatus is non-zero throws NeedNotificationException with a URL instead of
     * returning. A caller recovers from InvalidCredentialException by retrying with the
     * MetaLoginData2 it carries, from NeedCaptchaException by loading the image with
     * getCaptchaImage and retrying with captCode and the returned ick, and from
     * NeedVerificationException by going on to loginByStep2.
     */
    public static AccountInfo2 loginByPassword(String user,
                                               String serviceId,
                                               String userId,
                                               String password,
                                               String captCode,
                                               String captchaIck,
                                               MetaLoginData2 loginData,
                                               boolean receiveNotification) throws InvalidCredentialException, InvalidUserNameException, NeedCaptchaException, NeedNotificationException, NeedVerificationException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
        // Only user and password are required; the other arguments may be null.
        if (user == null || password == null) {
            throw new NullPointerException("invalid params");
        }

        // A null or empty serviceId becomes PASSPORT_SID, which also makes parseLoginResult return
        // passport credentials without requesting a service token.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = PASSPORT_SID;
        }

        // fetch meta login data if not provided
        if (loginData == null) {
            // Costs an extra round trip: a pass-token login without a token, whose rejection
            // supplies the sign, qs and callback that this request needs.
            loginData = getMetaLoginData(user, serviceId);
            if (loginData == null) {
                throw new InvalidResponseException("Empty meta login data");
            }
        }
        // The _sign, qs and callback values must come from the latest server response, either
        // getMetaLoginData or a previous InvalidCredentialException.
        Map<String, String> content = new EasyMap<String, String>()
                .easyPut("user", user)
                .easyPut("pwd", password)
                .easyPut("_sign", loginData.sign)
                .easyPut("qs", loginData.qs)
                .easyPut("callback", loginData.callback)
                .easyPutOpt("sid", serviceId)
                .easyPutOpt("captCode", captCode)
                .easyPut("_json", "true");
        // Device ID and captcha ick go as cookies, not form fields; ick is the header value that
        // getCaptchaImage returns with the image the user answered.
        Map<String, String> cookies = new EasyMap<String, String>()
                .easyPutOpt("deviceId", userId)
                .easyPutOpt("ick", captchaIck);
        HttpResponse response = CloudRequest.post(URL_LOGIN_AUTH2,
                content, cookies, true);
        // A null response is reported as IOException so callers can handle it like a network
        // failure.
        if (response == null) {
            throw new IOException("failed to get response from server");
        }
        return processLoginContent(response, serviceId, receiveNotification);
    }

    /**
     * 通过passToken免密登录
     *
     * @param user      用户ID
     * @param serviceId 服务ID
     * @param userId    设备ID（可选）
     * @param passToken passToken（可选）
     * @return AccountInfo2
     */
    public static AccountInfo2 loginByPassToken(String user,
                                               String serviceId,
                                               String userId,
                                               String passToken) throws
            InvalidCredentialException,
            InvalidUserNameException,
            AccessDeniedException,
            AuthenticationFailureException,
            InvalidResponseException, IOException {
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = PASSPORT_SID;
        }

        // Unlike password login, the account is identified only through cookies here; the query
        // carries just sid and the JSON flag.
        Map<String, String> parameters = new EasyMap<String, String>()
                .easyPutOpt("sid", serviceId)
                .easyPut("_json", "true");
        // getMetaLoginData passes a null passToken and relies on the server answering with
        // RESULT_CODE_PASSWORD.
        Map<String, String> cookies = new EasyMap<String, String>()
                .easyPut("userId", user)
                .easyPutOpt("deviceId", userId)
                .easyPutOpt("passToken", passToken);
        HttpResponse response = CloudRequest.get(URL_LOGIN,
                parameters, cookies, true);
        if (response == null) {
            throw new IOException("failed to get response from service server");
        }
        // A pass-token login is not expected to ask for a captcha, a verification code or a
        // notification, so those outcomes are reported as InvalidResponseException;
        // receiveNotification is fixed to false.
        try {
            return processLoginContent(response, serviceId, false);
        } catch (NeedVerificationException e) {
            throw new InvalidResponseException("Unexpected NeedVerificationException");
        } catch (NeedCaptchaException e) {
            throw new InvalidResponseException("Unexpected NeedCaptchaException");
        } catch (NeedNotificationException e) {
            throw new InvalidResponseException("Unexpected NeedNotificationException");
        }
    }

    /**
     * 通行证双因子登录（即二次验证登录）
     *
     * @param user     登录账号
     * @param serviceId 登录的sdk服务标识
     * @param userId   设备ID（可选）
     * @param code     验证码
     * @param loginData 登录元数据，即一次请求服务器返回的loginData（必须包含sign、qs、callback字段）
     * @param trust    是否信任设备，以“true”或“false”发送
     * @param step1Token   一次请求服务器时带回来的token
     * @return AccountInfo2
     */
    public static AccountInfo2 loginByStep2(String user,
                                           String serviceId,
                                           String userId,
                                           String code,
                                           MetaLoginData2 loginData,
                                           boolean trust,
                                           String step1Token) throws
            NeedVerificationException,
            AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, IOException {
        // loginData is required here because sign, qs and callback must be the values from the
        // NeedVerificationException thrown by the first step.
        if (user == null || code == null || loginData == null) {
            throw new NullPointerException("invalid params");
        }

        if (TextUtils.isEmpty(serviceId)) {
            serviceId = PASSPORT_SID;
        }
        Map<String, String> content = new EasyMap<String, String>()
                .easyPut("user", user)
                .easyPut("code", code)
                .easyPut("_sign", loginData.sign)
                .easyPut("qs", loginData.qs)
                .easyPut("callback", loginData.callback)
                .easyPut("trust", trust ? "true" : "false")
                .easyPutOpt("sid", serviceId)
                .easyPut("_json", "true");
        // step1Token is the header value that the first-step response put into
        // NeedVerificationException.
        Map<String, String> cookies = new EasyMap<String, String>()
                .easyPutOpt("deviceId", userId)
                .easyPut("step1Token", step1Token);

        HttpResponse response = CloudRequest.post(URL_LOGIN_AUTH_STEP2,
                content, cookies, true);
        if (response == null) {
            throw new IOException("failed to get response from service server");
        }
        // Only NeedVerificationException, for example after a wrong code, and the network or
        // access exceptions reach the caller; every other login outcome becomes
        // InvalidResponseException.
        try {
            return processLoginContent(response, serviceId, false);
        } catch (NeedCaptchaException e) {
            throw new InvalidResponseException("Unexpected NeedCaptchaException");
        } catch (InvalidUserNameException e) {
            throw new InvalidResponseException("Unexpected InvalidUserNameException");
        } catch (InvalidCredentialException e) {
            throw new InvalidResponseException("Unexpected InvalidCredentialException");
        } catch (NeedNotificationException e) {
            throw new InvalidResponseException("Unexpected NeedNotificationException");
        }
    }

    /**
     * Downloads the captcha at a path relative to ACCOUNT_DOMAIN, such as the captchaUrl carried
     * by NeedCaptchaException. It returns the decoded bitmap paired with the "ick" response
     * header, which must be sent back as captchaIck. Network and authentication errors are only
     * logged and yield null, and the bitmap itself is null when BitmapFactory cannot decode the
     * stream.
     */
    public static Pair<Bitmap, String> getCaptchaImage(String captchaPath) {
        Pair<Bitmap, String> retval = null;
        // Despite its name, sign holds the full captcha URL.
        String sign = ACCOUNT_DOMAIN + captchaPath;
        InputStreamHolder response = null;
        try {
            response = CloudRequest.get(sign, null, null);
        } catch (IOException e) {
            Log.w(TAG, "getCaptchaImage", e);
        } catch (AccessDeniedException e) {
            Log.w(TAG, "getCaptchaImage", e);
        } catch (AuthenticationFailureException e) {
            Log.w(TAG, "getCaptchaImage", e);
        }
        if (response != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(response.getStream());
                retval = Pair.create(bitmap, response.getHeader("ick"));
            } finally {
                response.closeStream();
            }
        }
        return retval;
    }


    /**
     * Puts the nonce into a one-entry sorted map and has CloudCoder sign it with ssecurity,
     * passing no method or path; parseLoginResult sends the result as the clientSign parameter
     * when it fetches a service token.
     */
    protected static String getClientSign(Long nonce, String ssecurity) {
        TreeMap<String, String> clientSignMap = new TreeMap<String, String>();
        clientSignMap.put("nonce", String.valueOf(nonce));
        return CloudCoder.generateSignature(null, null, clientSignMap, ssecurity);
    }

    /**
     * The tokenless pass-token login is expected to be rejected with RESULT_CODE_PASSWORD, whose
     * exception carries fresh sign, qs and callback values. InvalidUserNameException and network
     * errors propagate unchanged, and an unexpected success is reported as
     * InvalidResponseException.
     */
    public static MetaLoginData2 getMetaLoginData(String userName, String servieId) throws InvalidUserNameException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
        try {
            loginByPassToken(userName, servieId, null, null);
        } catch (InvalidCredentialException e) {
            return e.getMetaLoginData();
        }

        throw new InvalidResponseException("Unexpected login success with empty pass token");
    }

    /**
     * Every login response is routed here. The body must carry SAFE_PREFIX and then JSON whose
     * "code" picks the outcome. 0 yields an AccountInfo2. RESULT_CODE_PASSWORD throws
     * InvalidCredentialException with fresh sign, qs and callback for the next attempt.
     * RESULT_CODE_VERIFICATION throws NeedVerificationException with the step1Token header for
     * loginByStep2. The username and captcha codes throw their own exceptions. Any other code
     * throws InvalidResponseException.
     */
    private static AccountInfo2 processLoginContent(HttpResponse response, String serviceId, boolean receiveNotification) throws InvalidCredentialException, InvalidUserNameException, NeedCaptchaException, NeedNotificationException, NeedVerificationException, AccessDeniedException, InvalidResponseException, IOException {
        final String body = response.getBody();
        String tmpString;
        AccountInfo2 accoutInfo = null;
        if (!body.startsWith(SAFE_PREFIX)) {
            throw new InvalidResponseException("Result does not start with &&&START&&&");
        }
        try {
            final JSONObject json = new JSONObject(
                    body.substring(SAFE_PREFIX.length()));
            int code = json.getInt("code");
            switch (code) {
                case RESULT_CODE_SUCCESS:
                    // A success counts only if both the userId and passToken headers are present
                    // and non-empty.
                    String userId = response.getHeader("userId");
                    String passToken = response.getHeader("passToken");
                    if (TextUtils.isEmpty(userId)) {
                        throw new InvalidResponseException("no user Id");
                    }
                    if (TextUtils.isEmpty(passToken)) {
                        throw new InvalidResponseException("no passToken in login response");
                    }
                    // getInt throws JSONException when securityStatus is missing, which fails the
                    // login through the catch below even for callers that do not want
                    // notifications.
                    int securityStatus = json.getInt("securityStatus");
                    // Only callers who pass receiveNotification see the notification step.
                    // Everyone else gets a normal AccountInfo2 even when securityStatus is
                    // non-zero.
                    if (receiveNotification && securityStatus != 0) {
                        // getString throws JSONException on a missing key rather than returning
                        // null. A notificationUrl that does not start with "http" is treated as a
                        // path and gets ACCOUNT_DOMAIN prepended.
                        String notificationUrl = json.getString("notificationUrl");
                        if (notificationUrl == null) {
                            throw new InvalidResponseException("noticationUrl is null");
                        }
                        if (notificationUrl.startsWith("http")) {
                            throw new NeedNotificationException(notificationUrl, response);
                        } else {
                            throw new NeedNotificationException(ACCOUNT_DOMAIN + notificationUrl, response);
                        }
                    }

                    // Passing a null location makes parseLoginResult take the service-token URL
                    // from the body's "location" field.
                    accoutInfo = parseLoginResult(response, serviceId, null);
                    break;
                case RESULT_CODE_PASSWORD:
                    String sign = json.getString("_sign");
                    String qs = json.getString("qs");
                    String callback = json.getString("callback");
                    String captchaUrl = json.getString("captchaUrl");
                    // A JSON null can come back from getString as the text "null", so that text is
                    // turned into a Java null to mean no captcha is needed.
                    if (TextUtils.equals("null", captchaUrl)) {
                        captchaUrl = null;
                    }
                    throw new InvalidCredentialException(new MetaLoginData2(sign, qs, callback), captchaUrl);
                case RESULT_CODE_VERIFICATION:
                    sign = json.getString("_sign");
                    qs = json.getString("qs");
                    callback = json.getString("callback");
                    String step1Token = response.getHeader("step1Token");
                    // optString returns an empty string when userId is absent, so userIdHash is
                    // never null.
                    String userIdHash = json.optString("userId");
                    throw new NeedVerificationException(new MetaLoginData2(sign, qs, callback), step1Token, userIdHash);
                case RESULT_CODE_USERNAME:
                    throw new InvalidUserNameException();
                case RESULT_CODE_CAPTCHA:
                    tmpString = json.getString("captchaUrl");
                    throw new NeedCaptchaException(tmpString);
                default:
                    throw new InvalidResponseException("Unknown result code " + code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new InvalidResponseException("invalid login response: " + e.getMessage());
        }
        return accoutInfo;
    }

    public static AccountInfo2 parseLoginResult(HttpResponse entity, String serviceId, String location) throws AccessDeniedException, InvalidResponseException, IOException {
        final String body = entity.getBody();
        if (!body.startsWith(SAFE_PREFIX)) {
            throw new InvalidResponseException("Result does not start with &&&START&&&");
        }
        Long nonce = null;
        String psecurity = null;
        try {
            final JSONObject json = new JSONObject(body.substring(SAFE_PREFIX.length()));
            String userId = entity.getHeader("userId");
            String passToken = entity.getHeader("passToken");
            String extension = entity.getHeader("extension-pragma");
            String security = null;
            // Without this header there is no ssecurity or nonce, so neither branch below could
            // build its result.
            if (TextUtils.isEmpty(extension)) {
                throw new InvalidResponseException("empty extension-pragma");
            }
            // optString returns "" and optLong returns 0 for missing keys, so after a successful
            // parse none of the three values is null. The null check below fires only when the
            // header is not valid JSON and all three keep their initial null.
            try {
                JSONObject extensionJson = new JSONObject(extension);
                security = extensionJson.optString("ssecurity");
                nonce = extensionJson.optLong("nonce");
                psecurity = extensionJson.optString("psecurity");
            } catch (JSONException e) {
                // unparsable extension: the null check below rejects it
            }
            if (security == null || nonce == null || psecurity == null) {
                throw new InvalidResponseException("security, nonce or psecurity is null");
            }
            // Passport logins end here with no second request; psecurity and the body's location
            // are returned instead of a service token.
            if (TextUtils.isEmpty(serviceId) || PASSPORT_SID.equals(serviceId)) {
                String passportLocation = json.getString("location");
                return new AccountInfo2(userId, passToken, psecurity, passportLocation);
            }
            String clientSign = getClientSign(nonce, security);
            if (clientSign == null) {
                Log.e(TAG, "failed to get client sign");
                throw new InvalidResponseException("sign parameters failure");
            }
            EasyMap<String, String> params = new EasyMap<String, String>("clientSign", clientSign);

            // get service token
            String getServiceTokenUrl = location == null ? json.getString("location") : location;
            HttpResponse tokenResponse = null;
            // An authentication failure is only logged and leaves tokenResponse null, so it ends
            // as InvalidResponseException instead of AuthenticationFailureException.
            try {
                tokenResponse = CloudRequest.get(getServiceTokenUrl,
                        params, null, false);
            } catch (AuthenticationFailureException e) {
                Log.w(TAG, "parseLoginResult", e);
            }
            if (tokenResponse == null) {
                throw new InvalidResponseException("no response when get service token");
            }
            String serviceToken = tokenResponse.getHeader("serviceToken");
            if (TextUtils.isEmpty(serviceToken)) {
                throw new InvalidResponseException("no service token contained in response");
            }
            return new AccountInfo2(userId, passToken, serviceToken, security, psecurity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        throw new InvalidResponseException("invalid login result, failed to parse JSON");
    }

    /**
     * 通过手机短信注册账号
     *
     * @param phone    手机号码
     * @param password 密码
     * @param ticket   验证手机号码合法性的短信验证码
     * @return userId 注册账号的用户ID
     * @throws InvalidResponseException
     * @throws IOException
     */
    public static String regByPhone(String phone, String password, String ticket) throws InvalidResponseException, IOException {
        // ticket is the SMS code that getRegisterVerifyCode asks the server to send to this phone.
        EasyMap<String, String> content = new EasyMap<String, String>()
                .easyPut("phone", phone)
                .easyPut("password", password)
                .easyPut("ticket", ticket);

        MapContent resp = null;
        // Access and authentication errors are only printed and leave resp null, so they surface
        // as IOException below.
        try {
            resp = CloudRequest.postJson(URL_REG_PHONE, content, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }

        if (resp == null) {
            throw new IOException("failed to register, no response");
        }

        // Success requires code equal to Integer 0 and a data map with a non-null userId, which
        // toString turns into a string, so a numeric ID becomes its decimal text.
        Object codeObj = resp.getFromBody("code");
        if (INT_0.equals(codeObj)) {
            Object dataObj = resp.getFromBody("data");
            // Logging of response details happens only on preview builds.
            if (USE_PREVIEW) {
                Log.d(TAG, "get data node:" + dataObj);
            }

            if (dataObj instanceof Map) {
                Object userIdObj = ((Map) dataObj).get("userId");
                if (userIdObj != null) {
                    return userIdObj.toString();
                }
            }
        }

        if (USE_PREVIEW) {
            Log.w(TAG, String.format("register failed, code: %s, description: %s",
                    codeObj, resp.getFromBody("description")));
        }

        throw new InvalidResponseException("failed to register due to invalid response from server");
    }

    /**
     * 通过邮箱注册账号
     *
     * @param email    邮箱地址
     * @param password 密码
     * @return userId 注册账号的用户ID
     * @throws InvalidResponseException
     * @throws IOException
     */
    public static String regByEmail(String email, String password) throws InvalidResponseException, IOException {
        // Same request and response handling as regByPhone, sent to URL_REG and without the
        // preview logging.
        EasyMap<String, String> content = new EasyMap<String, String>()
                .easyPut("email", email)
                .easyPut("password", password);

        MapContent resp = null;
        try {
            resp = CloudRequest.postJson(URL_REG, content, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }

        if (resp == null) {
            throw new IOException("failed to register, no response");
        }

        Object codeObj = resp.getFromBody("code");
        if (INT_0.equals(codeObj)) {
            Object dataObj = resp.getFromBody("data");

            if (dataObj instanceof Map) {
                Object userIdObj = ((Map) dataObj).get("userId");
                if (userIdObj != null) {
                    return userIdObj.toString();
                }
            }
        }

        throw new InvalidResponseException("failed to register due to invalid response from server");
    }

    /**
     * 通过手机号码获取注册用短信验证码的接口
     *
     * @param phone       手机号码
     */
    public static void getRegisterVerifyCode(String phone) throws RegisteredPhoneException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
        // The phone is posted to the send-ticket endpoint, and only the SAFE_PREFIX check and the
        // result code are examined.
        EasyMap<String, String> content = new EasyMap<String, String>()
                .easyPut("phone", phone);
        HttpResponse resp = CloudRequest.post(URL_REG_GET_VERIFY_CODE,
                content, null, true);
        if (resp == null) {
            throw new IOException("failed to get response to get register verify code");
        }
        final String body = resp.getBody();
        if (!body.startsWith(SAFE_PREFIX)) {
            throw new InvalidResponseException("Result does not start with &&&START&&&");
        }

        try {
            final JSONObject json = new JSONObject(body.substring(SAFE_PREFIX.length()));
            int code = json.getInt("code");
            // Only RESULT_CODE_REGISTERED_PHONE raises an error; any other code, zero or not,
            // returns normally.
            switch (code) {
                case RESULT_CODE_REGISTERED_PHONE:
                    throw new RegisteredPhoneException("phone is registered");
            }
        } catch (JSONException e) {
            Log.e(TAG, "getRegisterVerifyCode ", e);
            throw new InvalidResponseException("process result is failed");
        }
    }

    /**
     * 验证手机号码用获取短信验证码合法性的接口
     *
     * @param phone       手机号码
     * @param ticket      短信验证码
     */
    public static void checkRegisterVerifyCode(String phone, String ticket) throws AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
        // Sent as a GET, so phone and ticket travel as query parameters; any non-zero code throws
        // InvalidResponseException.
        EasyMap<String, String> content = new EasyMap<String, String>()
                .easyPut("phone", phone)
                .easyPut("ticket", ticket);
        HttpResponse resp = CloudRequest.get(URL_REG_CHECK_VERIFY_CODE,
                content, null, true);
        if (resp == null) {
            throw new IOException("failed to get response to check register verify code");
        }
        final String body = resp.getBody();
        if (!body.startsWith(SAFE_PREFIX)) {
            throw new InvalidResponseException("Result does not start with &&&START&&&");
        }

        try {
            final JSONObject json = new JSONObject(body.substring(SAFE_PREFIX.length()));
            int code = json.getInt("code");
            if (code != 0) {
                throw new InvalidResponseException("invalid response, failed to check register verify code");
            }
        } catch (JSONException e) {
            throw new InvalidResponseException("invalid response, fail to convert to JSON");
        }
    }

    /**
     * 检查邮箱地址是否可用，即是否未被注册过
     *
     * @param email 邮箱地址
     * @return 是否可用
     * @throws InvalidResponseException
     * @throws IOException
     */
    public static boolean checkEmailAvailability(String email) throws InvalidResponseException, IOException {
        // An address is available only when the lookup returns USER_ID_NOT_EXIST; server errors
        // throw rather than returning false.
        String uid = getUserIdForAddress(email, "EM");
        return USER_ID_NOT_EXIST.equals(uid);
    }

    public static boolean checkPhoneAvailability(Context xiaomiAccount, String phone, String jobId) throws InvalidResponseException, IOException {
        // Uses the "PH" lookup type; the context and jobId arguments do not affect the request.
        String uid = getUserIdForAddress(phone, "PH");
        return USER_ID_NOT_EXIST.equals(uid);
    }

    /**
     * 获取用户邮箱地址的用户ID
     *
     * @param email 邮箱地址
     * @return 邮箱地址所对应的用户ID
     * @throws InvalidResponseException
     * @throws IOException
     */
    public static String getEmailUserId(String email) throws InvalidResponseException, IOException {
        // Turns USER_ID_NOT_EXIST into null so callers need not know the sentinel value.
        String uid = getUserIdForAddress(email, "EM");
        return USER_ID_NOT_EXIST.equals(uid) ? null : uid;
    }

    /**
     * 获取用户手机账号的用户ID
     *
     * @param phone 手机号码
     * @return 手机账号所对应的用户ID
     * @throws InvalidResponseException
     * @throws IOException
     */
    public static String getMxUserId(String phone) throws InvalidResponseException, IOException {
        // Looks up with type "MXPH", unlike the "PH" type used by checkPhoneAvailability.
        String uid = getUserIdForAddress(phone, "MXPH");
        return USER_ID_NOT_EXIST.equals(uid) ? null : uid;
    }

    /**
     * Shared lookup for the availability checks and ID getters. It returns data.userId as text,
     * including the USER_ID_NOT_EXIST sentinel, and leaves the meaning to the callers. Any other
     * response throws InvalidResponseException whose message quotes the server's reason,
     * description and code.
     */
    private static String getUserIdForAddress(String address, String type) throws InvalidResponseException, IOException {
        Map<String, String> params = new EasyMap<String, String>()
                .easyPut("type", type)
                .easyPut("externalId", address);

        MapContent resp = null;
        try {
            resp = CloudRequest.getJson(URL_USER_EXISTS, params, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }

        if (resp == null) {
            throw new IOException("failed to get response when getting user id");
        }

        Object codeObj = resp.getFromBody("code");
        if (INT_0.equals(codeObj)) {
            Object dataObj = resp.getFromBody("data");
            if (dataObj instanceof Map) {
                Object userIdObj = ((Map) dataObj).get("userId");
                if (userIdObj != null) {
                    return userIdObj.toString();
                }
            }
        }

        throw new InvalidResponseException(String.format(
                "server error when getting user id, reason:%s, description:%s, code:%s",
                resp.getFromBody("reason"), resp.getFromBody("description"), resp.getFromBody("code")));
    }

    /**
     * 获取用户信息
     *
     * @param userId       用户ID
     * @param serviceToken 调用接口所需的serviceToken
     * @param ssecurity    安全密钥
     * @return UserInfo
     */
    public static UserInfo getXiaomiUserInfo(String userId, String serviceToken, String ssecurity)
            throws AccessDeniedException, AuthenticationFailureException, CipherException, InvalidResponseException, IOException {
        Map<String, String> params = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);

        // The request is signed with ssecurity by SignedCloudRequest, and the user ID appears both
        // in the URL path and in the parameters.
        MapContent resp = SignedCloudRequest.getSigned(
                String.format(URL_GET_USER_CORE_INFO, userId), null, params, true, ssecurity);

        Object codeObj = resp.getFromBody("code");
        if (INT_0.equals(codeObj)) {
            Object dataObj = resp.getFromBody("data");
            if (dataObj instanceof Map) {
                // Each profile field is set only when its value has the expected type; missing or
                // mistyped values leave the field unset.
                UserInfo userInfo = new UserInfo(userId);
                Object un = ((Map) dataObj).get("userName");
                Object ua = ((Map) dataObj).get("userAddresses");
                if (un instanceof String) {
                    userInfo.setUserName((String) un);
                }

                Object tmpAvatar = ((Map) dataObj).get("icon");
                if (tmpAvatar instanceof String) {
                    String avatarAddress = (String) tmpAvatar;
                    // 此逻辑是为了获取320尺寸的头像地址
                    int lastIndex = avatarAddress.lastIndexOf(".");
                    if (avatarAddress.length() > 0 && lastIndex > 0) {
                        userInfo.setAvatarAddress(avatarAddress.substring(0, lastIndex)
                                        + ICON_SIZE_SUFFIX_320
                                        + avatarAddress.substring(avatarAddress.lastIndexOf("."))
                        );
                    }
                }

                if (ua instanceof List) {
                    for (Object addr : (List) ua) {
                        if (addr instanceof Map) {
                            Object addrType = ((Map) addr).get("addressType");
                            Object lp = ((Map) addr).get("address");
                            Object flags = ((Map) addr).get("flags");

                            // Entries lacking an Integer type or a String address are skipped
                            // without error.
                            if (!(addrType instanceof Integer) || !(lp instanceof String)) {
                                continue;
                            }

                            // A missing flags value counts as 0, so that address is unverified.
                            if (flags == null) {
                                flags = INT_0;
                            }
                            boolean isVerified = false;
                            if (flags instanceof Integer) {
                                // Bit value 2 marks an address as verified: flags 3 gives true and
                                // flags 1 gives false.
                                isVerified = ((Integer) flags & 2) != 0;
                            }
                            String address = (String) lp;
                            // Email and phone are stored only when verified, while the alias is
                            // stored regardless; each matching entry calls its setter again in
                            // list order.
                            switch ((Integer) addrType) {
                                case USER_ADDR_TYPE_ALIAS:
                                    // Strips a trailing "@ALIAS": "joe@ALIAS" becomes "joe", while
                                    // an address that begins with "@ALIAS" is kept whole because
                                    // idx must be positive.
                                    int idx = address.lastIndexOf("@ALIAS");
                                    if (idx > 0) {
                                        address = address.substring(0, idx);
                                    }
                                    userInfo.setNickName(address);
                                    break;
                                case USER_ADDR_TYPE_EMAIL:
                                    if (isVerified) {
                                        userInfo.setEmail(address);
                                    }
                                    break;
                                case USER_ADDR_TYPE_PHONE:
                                    if (isVerified) {
                                        userInfo.setPhone(address);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                }
                return userInfo;
            }
        }

        throw new InvalidResponseException("failed to get user info");
    }

    private static String getCookie(String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(value).append("; domain = account.passport.example; path=/");
        return sb.toString();
    }

    /**
     * Requests an implicit-grant token with the account's userId and serviceToken cookies, then
     * reads the redirect Location and parses its fragment into a MiCloudAuthInfo.
     */
    private static MiCloudAuthInfo getOAuthInfo(String userId, String clientId,
                                                String redirectUri, String deviceId,
                                                String serviceToken, String accessToken
    ) throws AccessDeniedException, AuthenticationFailureException, IOException {
        Map<String, String> cookies = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);
        if (!TextUtils.isEmpty(deviceId)) {
            cookies.put("deviceId", deviceId);
        }

        // "token" Implicit Grant
        Map<String, String> params = new EasyMap<String, String>()
                .easyPut("client_id", clientId)
                .easyPut("redirect_uri", redirectUri)
                .easyPut("response_type", "token") //response_type 固定为"token"，即Implicit Grant
                .easyPut("scope", "3") //scope: 授权类型
                .easyPut("skip_confirm", "true"); //跳过授权确认

        HttpResponse resp = CloudRequest.get(URL_AUTH2_AUTHORIZE,
                params, cookies, true);
        if (resp == null) {
            throw new IOException("failed to get response to get Auth2 auth info");
        }
        Map<String, String> respHeaders = resp.getHeaders();
        // Header keys are looked up with exact spelling, so both capitalizations of Location are
        // tried.
        String locationUrl = respHeaders.get("Location");
        if (TextUtils.isEmpty(locationUrl)) {
            locationUrl = respHeaders.get("location");
        }
        if (TextUtils.isEmpty(locationUrl)) {
            throw new IOException("failed to get response to get Auth2 auth location");
        }
        URL url = new URL(locationUrl);
        // An implicit grant puts the token parameters in the URL fragment, not the query, so they
        // are read from getRef.
        String ref = url.getRef();
        String[] splits = ref.split("&");

        Map<String, String> splitValues = new HashMap<String, String>();

        for (int i = 0; i < splits.length; i++) {
            // Pairs that do not split into exactly two parts are dropped: "access_token=abc" is
            // kept, but "k=a=b" and "flag" are not. Values are not URL-decoded.
            String[] split = splits[i].split("=");
            if (split.length == 2) {
                splitValues.put(split[0], split[1]);
            }
        }
        MiCloudAuthInfo authInfo = new MiCloudAuthInfo();
        String token = splitValues.get("access_token");
        if (token != null) {
            authInfo.setAccessToken(token);
        }
        String expires = splitValues.get("expires_in");
        if (expires != null) {
            // Integer.valueOf throws an unchecked NumberFormatException if expires_in is not a
            // decimal integer.
            authInfo.setExpires(Integer.valueOf(expires));
        }
        String scope = splitValues.get("scope");
        if (scope != null) {
            authInfo.setScope(scope);
        }
        String tokenType = splitValues.get("token_type");
        if (tokenType != null) {
            authInfo.setTokenType(tokenType);
        }
        String macKey = splitValues.get("mac_key");
        if (macKey != null) {
            authInfo.setMacKey(macKey);
        }
        String macAlgorithm = splitValues.get("mac_algorithm");
        if (macAlgorithm != null) {
            authInfo.setMacAlgorithm(macAlgorithm);
        }
        return authInfo;
    }

    /**
     * Sends userId, snsType and sid as query parameters, authenticated by the userId and
     * serviceToken cookies. The method returns whatever HttpResponse.toString yields instead of
     * parsing a body.
     */
    public static String getThirdPartyAccessToken(String userId, String sid, String snsType, String serviceToken)
            throws AccessDeniedException, AuthenticationFailureException, IOException {
        Map<String, String> parameters = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("snsType", snsType) //第三方平台类型
                .easyPut("sid", sid);

        Map<String, String> cookies = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);

        HttpResponse resp = CloudRequest.get(OPEN_URL_GET_ACCESS_TOKEN,
                parameters, cookies, true);
        if (resp == null) {
            throw new IOException("failed to get response to get access token");
        }
        String responseString = resp.toString();
        return responseString;
    }

    /**
     * Mirrors getThirdPartyAccessToken with the same parameters and cookies, sent to the refresh
     * endpoint.
     */
    public static String refreshThirdPartyAccessToken(String userId, String sid, String snsType, String serviceToken) throws AccessDeniedException, AuthenticationFailureException, IOException {
        Map<String, String> parameters = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("snsType", snsType) //第三方平台类型
                .easyPut("sid", sid);

        Map<String, String> cookies = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", serviceToken);

        HttpResponse resp = CloudRequest.get(OPEN_URL_REFRESH_ACCESS_TOKEN,
                parameters, cookies, true);
        if (resp == null) {
            throw new IOException("failed to get response to refresh access token");
        }
        String responseString = resp.toString();
        return responseString;
    }


}
