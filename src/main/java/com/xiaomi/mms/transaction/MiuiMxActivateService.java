package com.xiaomi.mms.transaction;

import android.content.Context;
import android.os.Bundle;

import com.android.mms.MmsApp;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.mms.utils.PreferenceUtils2;

import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;

/**
 * Mi-talk activation where the phone's system account activates the SIMs: asks the activation
 * service for the state of the inserted SIMs and remembers the slots whose activation the user
 * accepted.
 */
public class MiuiMxActivateService {
    /** Nothing to do: no inserted SIM waits for Mi-talk. */
    public static final int STATUS_NONE = 0;
    /** An inserted SIM is not activated: the activation is to be offered. */
    public static final int STATUS_PROMPT_ACTIVATE = 1;
    /** An inserted SIM is activated: Mi-talk can be turned on at once. */
    public static final int STATUS_ENABLE = 3;

    // "activate_status" of the activation service
    private static final int SIM_ACTIVATED = 2;
    private static final int SIM_NOT_ACTIVATED = 3;

    /**
     * Blocks on the activation service, so it must not run on the main thread. An activated SIM
     * wins over one that is not; a slot whose activation was accepted is not offered again.
     */
    public static int queryActivateStatus(Context context) {
        SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(context);
        int result = STATUS_NONE;
        for (int i = 0; i < simApi.getPhoneCount(); i++) {
            if (!simApi.isSimInserted(i)) {
                continue;
            }
            Bundle info = ActivateManager.get(context).blockingGetActivateInfo(i);
            int status = info == null ? -1 : info.getInt("activate_status", -1);
            if (status == SIM_ACTIVATED) {
                return STATUS_ENABLE;
            }
            if (status == SIM_NOT_ACTIVATED && !isActivated(context, i)) {
                result = STATUS_PROMPT_ACTIVATE;
            }
        }
        return result;
    }

    public static void setActivated(int simIndex, boolean activated) {
        PreferenceUtils2.putPreference(MmsApp.getApplication(), "miui_mx_activated_" + simIndex,
                String.valueOf(activated));
    }

    private static boolean isActivated(Context context, int simIndex) {
        return "true".equals(PreferenceUtils2.getPreference(context, "miui_mx_activated_" + simIndex));
    }
}
