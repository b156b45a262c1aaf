package com.xiaomi.common.library.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.xiaomi.common.library.util.CommonUtils;

import java.util.UUID;

public class DeviceUtils {
    /**
     * The phone's IMEI or MEID, or null where the phone service or the permission to read it is
     * missing.
     */
    public static String getDeviceId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it lasts until the app's
     * data is cleared.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * A low-memory device decodes one image at a time.
     */
    public static boolean preferSerialExecution() {
        return ((ActivityManager) CommonUtils.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
