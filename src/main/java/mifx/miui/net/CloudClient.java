package mifx.miui.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.startup.device.DeviceIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import mifx.miui.account.AccountHelper;
import mifx.miui.device.DeviceInfo;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.CipherException;
import mifx.miui.net.exception.InvalidResponseException;
import mifx.miui.telephony.exception.IllegalDeviceException;

/**
 * The app's client of the Xiaomi cloud: the server addresses, device identity and region, and
 * the calls to the cloud manager service (the app's ActivateService) about SIM activation and
 * the user's credentials, each answered through a ResultFuture2.
 */
public class CloudClient {
    private static final String TAG = "CloudManager";

    public static final String URL_ACCOUNT_BASE = "https://account.passport.example/pass";
    public static final String URL_ACOUNT_API_BASE = "https://api.account.passport.example/pass";
    public static final String URL_ACCOUNT_API_V2_BASE = URL_ACOUNT_API_BASE + "/v2";
    public static final String URL_ACCOUNT_API_V3_BASE = URL_ACOUNT_API_BASE + "/v3";
    public static final String URL_ACCOUNT_SAFE_API_BASE = URL_ACCOUNT_API_V2_BASE + "/safe";
    public static final String URL_MIC_BASE = "http://api.micloud.example";
    public static final String BASE_URL = URL_MIC_BASE;
    public static final String ALT_BASE_URL = "http://alt.api.micloud.example";

    private static final String URL_DEVICE_INFO = URL_MIC_BASE + "/mic/device/v2/user/%s/device/%s/info";
    private static final String URL_EVENT = URL_MIC_BASE + "/mic/device/v2/user/%s/event";
    private static final Integer INT_0 = 0;

    private static CloudClient sInstance;

    final Context mContext;

    private CloudClient(Context context) {
        mContext = context;
    }

    public static synchronized CloudClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CloudClient(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Activates the SIM if it is not yet; the result holds "activate_phone" and "sim_user_id".
     */
    public ResultFuture2<Bundle> getSimActivationResult(final int simIndex) {
        return new ObjectPool(this) {
            @Override
            protected void doWork() throws RemoteException {
                getService().getServiceToken(simIndex, getCallback());
            }
        }.start();
    }

    /**
     * "activate_phone", "phone_ticket" and "sim_id" of an activated SIM.
     */
    public ResultFuture2<Bundle> getActivatedPhoneNumber(final int simIndex) {
        return new ObjectPool(this) {
            @Override
            protected void doWork() throws RemoteException {
                getService().getUserId(simIndex, getCallback());
            }
        }.start();
    }

    /**
     * "activate_status": 1 activating, 2 activated, 3 not activated, 4 SMS sent.
     */
    public ResultFuture2<Bundle> getActivateInfo(final int simIndex) {
        return new ObjectPool(this) {
            @Override
            protected void doWork() throws RemoteException {
                getService().getAuthState(simIndex, getCallback());
            }
        }.start();
    }

    /**
     * "user_token" and "user_security" of the Xiaomi account.
     */
    public ResultFuture2<Bundle> getUserCredentialsResult() {
        return new ObjectPool(this) {
            @Override
            protected void doWork() throws RemoteException {
                getService().getUserSecurity(getCallback());
            }
        }.start();
    }

    public ResultFuture2<Bundle> invalidateCredentials(String token, String security) {
        return new InvalidateUserSecurityTask(this, token, security).start();
    }

    public ResultFuture2<Bundle> cancelNotification(int notificationId) {
        return new SessionInfoTask(this, notificationId).start();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocks until a network is connected.
     */
    public static void waitForNetwork(Context context) throws InterruptedException {
        ConnectivityWaiter waiter = new ConnectivityWaiter(context);
        context.registerReceiver(waiter, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            waiter.await();
        } catch (ExecutionException e) {
            Log.w(TAG, "wait for network failed", e);
        } finally {
            context.unregisterReceiver(waiter);
        }
    }

    public static String getUserAgent() {
        return "MmsLite/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    /**
     * Every build but the overseas ones serves the mainland.
     */
    public static boolean isDomesticRegion(Context context) {
        return !DeviceInfo.isOverseasRegion;
    }

    public static boolean isDomesticSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "cn".equalsIgnoreCase(tm.getSimCountryIso());
    }

    public static boolean isMiuiAccount(Context context) {
        return AccountHelper.findXiaomiAccount(context) != null;
    }

    public static String getDeviceId(Context context) throws IllegalDeviceException {
        String id = DeviceIdUtil.getIMEI(context);
        if (TextUtils.isEmpty(id) || "0".equals(id)) {
            throw new IllegalDeviceException("no device id");
        }
        return id;
    }

    /**
     * The device's id toward the cloud: its hashed device id.
     */
    public static String getResourceId(Context context) throws IllegalDeviceException {
        return CloudCoder.hashDeviceInfo(getDeviceId(context));
    }

    /**
     * Like getResourceId, null without a device id.
     */
    public static String getDeviceUuid(Context context) {
        try {
            return getResourceId(context);
        } catch (IllegalDeviceException e) {
            Log.w(TAG, "no device uuid: " + e.getMessage());
            return null;
        }
    }

    /**
     * The gateway numbers of the stored SMS gateway configuration (the server's "mo" object, in
     * Settings.System "sms_gw_config"), in order; every SIM rotates through the same list. Null
     * when none is stored.
     */
    public static List<String> getSmsGateways(Context context, int simIndex) {
        String config = Settings.System.getString(context.getContentResolver(), "sms_gw_config");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject mo = new JSONObject(config);
            List<String> gateways = new ArrayList<String>();
            for (Iterator<String> keys = mo.keys(); keys.hasNext(); ) {
                gateways.add(mo.getString(keys.next()));
            }
            return gateways;
        } catch (JSONException e) {
            Log.w(TAG, "bad sms gateway config", e);
            return null;
        }
    }

    /**
     * Sends the device's info (capability, SIM phones...) under the user's "deviceinfo" token; the
     * server merges it into what it holds for this device. False when the server refuses it or
     * cannot be reached.
     */
    public static boolean updateDeviceInfo(Context context, String userId, String authToken, String security,
            Map<String, Object> info) throws AuthenticationFailureException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", new JSONObject(info).toString());
        try {
            MapContent reply = SignedCloudRequest.postSigned(
                    String.format(URL_DEVICE_INFO, userId, getDeviceUuid(context)), params,
                    serviceCookies(userId, authToken), true, security);
            return INT_0.equals(reply.getFromBody("code"));
        } catch (IOException | AccessDeniedException | CipherException | InvalidResponseException e) {
            Log.w(TAG, "device info not sent", e);
            return false;
        }
    }

    /**
     * Reports an event of the device for the service sid; a failure is only logged.
     */
    public static void reportEvent(Context context, String userId, String serviceToken, String sid,
            Map<String, Object> event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("deviceId", getDeviceUuid(context));
        params.put("content", new JSONObject(event).toString());
        try {
            CloudRequest.postJson(String.format(URL_EVENT, userId), params, serviceCookies(userId, serviceToken), true);
        } catch (IOException | AccessDeniedException | AuthenticationFailureException e) {
            Log.w(TAG, "event not reported", e);
        }
    }

    private static Map<String, String> serviceCookies(String userId, String serviceToken) {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("userId", userId);
        cookies.put("serviceToken", serviceToken);
        return cookies;
    }
}
