package com.xiaomi.accountsdk.activate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudDialogs;

import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;

/**
 * Client of the SIM activation, which the app's own ActivateService does: the state of a SIM,
 * and the offer to activate by SMS.
 */
public class ActivateManager {
    private static ActivateManager sInstance;

    private final Context mContext;

    private ActivateManager(Context context) {
        mContext = context;
    }

    public static synchronized ActivateManager get(Context context) {
        if (sInstance == null) {
            sInstance = new ActivateManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * "sim_inserted" and "activate_status" of the slot, waiting for the activation service; null
     * when it cannot answer.
     */
    public Bundle blockingGetActivateInfo(int simIndex) {
        Bundle info = new Bundle();
        info.putBoolean("sim_inserted", TelephonyManagerFactory.getTelephonyManager(mContext).isSimInserted(simIndex));
        try {
            info.putInt("activate_status",
                    CloudClient.getInstance(mContext).getActivateInfo(simIndex).getResult().getInt("activate_status"));
        } catch (Exception e) {
            Log.w("ActivateManager", "no activate info for sim " + simIndex, e);
            return null;
        }
        return info;
    }

    /**
     * Offers to activate the SIMs by SMS (for the one slot, or all with -1). The answer's
     * "prompt_activate_result" is 0 when the user accepts and 1 when not.
     */
    public static void promptActivate(final Activity activity, final int simIndex, int requestCode, int flags,
            String source, final ActivateServiceResponse response) {
        Log.v("ActivateManager", "activation offered from " + source);
        final Bundle answer = new Bundle();
        answer.putInt("prompt_activate_result", 1);
        MiCloudDialogs.showSendSmsDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (simIndex == -1) {
                    ActivateService.startActivateAllSims(activity, true);
                } else {
                    ActivateService.startActivate(activity, simIndex, true);
                }
                answer.putInt("prompt_activate_result", 0);
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                response.onResult(answer);
            }
        });
    }
}
