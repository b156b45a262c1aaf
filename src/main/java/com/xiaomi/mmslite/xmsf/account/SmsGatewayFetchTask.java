/*
 * Fetches the SMS gateway configuration from the cloud in the background, stores it in the system
 * setting sms_gw_config with an update time in PrefStore, then reports EVENT_GET_SMS_GW to
 * ActivateService on the main thread.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;

import java.io.IOException;

import mifx.miui.net.exception.InvalidResponseException;

class SmsGatewayFetchTask extends AsyncTask<Void, Void, Integer> {
    final ActivateService service;

    SmsGatewayFetchTask(ActivateService service) {
        super();
        this.service = service;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String gw = null;
        // IO and response errors only print a stack trace; gw stays null and nothing is written.
        try {
            LogHelper.debug("ActivateService", "Start fetching sms gateways");
            gw = CloudHelper.fetchSmsGateway();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e2) {
            e2.printStackTrace();
        }
        // A null or empty answer leaves the previous setting and timestamp unchanged.
        if (!TextUtils.isEmpty(gw)) {
            LogHelper.debug("ActivateService", "Fetched sms gateways, writing into system settings.");
            // Writing to Settings.System needs the write-settings permission; without it this call
            // throws.
            Settings.System.putString(this.service.getContentResolver(), "sms_gw_config", gw);
            PrefStore.putLong(this.service, "pref_gw_update_time", System.currentTimeMillis());
        }
        // The result is 0 whether or not the fetch succeeded, so the dispatched code does not tell
        // the outcomes apart.
        return Integer.valueOf(0);
    }

    @Override
    protected void onPostExecute(Integer result) {
        this.service.dispatchEventCode(EVENT.EVENT_GET_SMS_GW, result.intValue());
    }
}
