package mifx.miui.telephony;

import android.content.Context;

/**
 * Keeps the single SIM's serial number once read; it is read again after the SIM is removed.
 */
public class SimStateTracker {
    private static String sSimId;

    static synchronized String getSimId(Context context) {
        if (sSimId == null) {
            sSimId = TelephonyUtils.readSimId(context);
        }
        return sSimId;
    }

    public static synchronized void onSimAbsent() {
        sSimId = null;
    }
}
