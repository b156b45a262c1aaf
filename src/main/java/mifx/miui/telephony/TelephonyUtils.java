package mifx.miui.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import mifx.miui.telephony.exception.IllegalDeviceException;

/**
 * The ids of a single-SIM phone: its device id (IMEI) and its SIM's serial number (ICCID); null
 * when the phone does not give them.
 */
public class TelephonyUtils {

    public static String getDeviceId(Context context) {
        try {
            return manager(context).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSimId(Context context) {
        return SimStateTracker.getSimId(context);
    }

    static String readSimId(Context context) {
        try {
            return manager(context).getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getRequiredSimId(Context context) throws IllegalDeviceException {
        String simId = getSimId(context);
        if (TextUtils.isEmpty(simId)) {
            throw new IllegalDeviceException("no SIM id");
        }
        return simId;
    }

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
