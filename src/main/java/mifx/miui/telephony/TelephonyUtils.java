package mifx.miui.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import mifx.miui.telephony.exception.IllegalDeviceException;

/**
 * Device and SIM identity of a single-SIM phone.
 */
public class TelephonyUtils {

    public static String getDeviceId(Context context) {
        return telephony(context).getDeviceId();
    }

    /**
     * The SIM's subscriber id, else its serial number; null when no SIM is readable.
     */
    public static String getSimId(Context context) {
        TelephonyManager tm = telephony(context);
        String simId = tm.getSubscriberId();
        return TextUtils.isEmpty(simId) ? tm.getSimSerialNumber() : simId;
    }

    public static String getRequiredSimId(Context context) throws IllegalDeviceException {
        String simId = getSimId(context);
        if (TextUtils.isEmpty(simId)) {
            throw new IllegalDeviceException("failed to get sim id");
        }
        return simId;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
