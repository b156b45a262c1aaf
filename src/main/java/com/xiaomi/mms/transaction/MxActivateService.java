package com.xiaomi.mms.transaction;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.transaction.MessagingNotification;
import com.xiaomi.mms.channel.common.network.HttpRequester;
import com.xiaomi.mms.utils.PreferenceUtils2;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import mifx.miui.account.AccountHelper;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;

/**
 * Activates Mi-talk for a SIM: binds the SIM's phone number to a Xiaomi user id on the MX
 * server, so that other users find this phone's Mi-talk id, and remembers the activated SIM.
 */
public class MxActivateService extends IntentService {
    private static final String TAG = "MxActivateService";
    private static final String ACTIVATE_URL = "http://api.chat.example/mx/activate";
    private static final String EXTRA_SIM_INDEX = "extra_sim_index";
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_PHONE = "extra_phone";
    /** The failure codes of MessagingNotification.notifyActivateMxFailure. */
    private static final int FAILURE_MALFORMED_INFO = 2;
    private static final int FAILURE_SERVER = 3;

    public MxActivateService() {
        super(TAG);
    }

    public static void activate(Context context, int simIndex, String userId, String phone) {
        Intent intent = new Intent(context, MxActivateService.class);
        intent.putExtra(EXTRA_SIM_INDEX, simIndex);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startService(intent);
    }

    /**
     * Activates the SIM in the slot for the phone's Xiaomi account with the SIM's own number; with
     * enable the slot is also marked as having Mi-talk on. An activated SIM is done again only
     * when forced.
     */
    public static void activate(Context context, int simIndex, boolean enable, boolean force) {
        if (enable) {
            PreferenceUtils2.putPreference(context, "mx_enabled_" + simIndex, "true");
        }
        if (!force && isSimActivated(simIndex)) {
            return;
        }
        Account account = AccountHelper.findXiaomiAccount(context);
        String phone = TelephonyManagerFactory.getTelephonyManager(context).getLine1Number(simIndex);
        if (account == null || TextUtils.isEmpty(phone)) {
            LogHelper.warn(TAG, "no account or no number for sim " + simIndex);
            return;
        }
        activate(context, simIndex, account.name, phone);
    }

    /**
     * Turns Mi-talk on or off for every SIM slot; turning it on activates each inserted SIM.
     */
    public static void enableMx(Context context, boolean enable) {
        SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(context);
        for (int i = 0; i < simApi.getPhoneCount(); i++) {
            PreferenceUtils2.putPreference(context, "mx_enabled_" + i, String.valueOf(enable));
            if (enable && simApi.isSimInserted(i)) {
                activate(context, i, true, false);
            }
        }
    }

    public static void startActivate(Context context, boolean enable) {
        enableMx(context, enable);
    }

    public static boolean isMxEnabled(Context context, int simIndex) {
        return "true".equals(PreferenceUtils2.getPreference(context, "mx_enabled_" + simIndex));
    }

    /**
     * True once any SIM of the phone has been activated.
     */
    public static boolean isActivated(Context context) {
        int count = TelephonyManagerFactory.getTelephonyManager(context).getPhoneCount();
        for (int i = 0; i < count; i++) {
            if (isSimActivated(i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMxActivated(Context context) {
        return isActivated(context);
    }

    /**
     * True once the SIM in the slot has been activated.
     */
    public static boolean isSimActivated(int simIndex) {
        return !TextUtils.isEmpty(PreferenceUtils2.getPreference(MmsApp.getApplication(), "mx_user_id_" + simIndex));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int simIndex = intent.getIntExtra(EXTRA_SIM_INDEX, -1);
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String phone = intent.getStringExtra(EXTRA_PHONE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", userId));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("sim", String.valueOf(simIndex)));
        int failure = FAILURE_SERVER;
        try {
            String reply = HttpRequester.postForString(this, ACTIVATE_URL, params, null, null, null);
            JSONObject json = new JSONObject(reply == null ? "{}" : reply);
            if ("OK".equalsIgnoreCase(json.optString("S"))) {
                PreferenceUtils2.putPreference(this, "mx_user_id_" + simIndex, userId);
                PreferenceUtils2.putPreference(this, "mx_phone_" + simIndex, phone);
                LogHelper.verbose(TAG, "sim " + simIndex + " activated for " + userId);
                MessagingNotification.cancelActivateMxFailure(this);
                return;
            }
            if ("malformed".equals(json.optString("R"))) {
                failure = FAILURE_MALFORMED_INFO;
            }
            LogHelper.warn(TAG, "activation refused: " + reply);
        } catch (IOException e) {
            LogHelper.warn(TAG, "activation failed", e);
        } catch (JSONException e) {
            LogHelper.warn(TAG, "malformed activation reply", e);
        }
        MessagingNotification.notifyActivateMxFailure(this, failure);
    }
}
