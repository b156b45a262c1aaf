package com.android.mms.autoregistration.cu;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.android.mms.autoregistration.Data;
import com.android.mms.autoregistration.Utils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The carrier's device registration over HTTP: posts the device report that
 * Utils.makeCUDataRegMessage builds, over Wi-Fi or mobile data. A registration made over Wi-Fi
 * without a ready SIM is remembered, and a refusal (403) turns the registration off.
 */
public class DeviceManagerService extends IntentService {
    private static final String REGISTER_URL = "http://dm.cu.example/register";

    public DeviceManagerService() {
        super("DeviceManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int networkType = Utils.getNetworkType(this);
        if (networkType == ConnectivityManager.TYPE_NONE) {
            LogHelper.verbose("HttpAutoRegistration", "no network, registration skipped");
            return;
        }
        String accType = networkType == ConnectivityManager.TYPE_WIFI ? Utils.ACCTYPE_WIFI : Utils.ACCTYPE_MOBILE;
        String message = Utils.makeCUDataRegMessage(this, accType);
        if (message == null) {
            return;
        }
        Data data = new Data(this);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(REGISTER_URL).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(message.getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                LogHelper.verbose("HttpAutoRegistration", "registration answered " + code);
                if (code == HttpURLConnection.HTTP_OK) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    data.setRegisteredwoSim(Utils.ACCTYPE_WIFI.equals(accType)
                            && tm.getSimState() != TelephonyManager.SIM_STATE_READY);
                } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                    data.setDisabled(true);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LogHelper.error("HttpAutoRegistration", "registration failed", e);
        }
    }
}
