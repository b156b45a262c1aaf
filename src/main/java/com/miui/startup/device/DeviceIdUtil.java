/*
 * Returns TelephonyManager's device ID, or "0" when the service is missing or the call throws any
 * exception, such as a SecurityException without phone-state permission.
 */
package com.miui.startup.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtil {
    public static String getIMEI(Context context) {
        String IMEI = "0";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm != null) {
                IMEI = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        return IMEI;
    }
}
