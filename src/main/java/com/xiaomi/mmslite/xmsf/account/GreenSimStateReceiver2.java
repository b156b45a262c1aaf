/*
 * Turns SIM state broadcasts into ActivateService.notifySimStateChanged calls. The state comes
 * from the "ss" extra: an absent or hot-swap-absent state maps the SIM id to a slot and reports
 * that slot as removed, while a loaded state reports a slot as present. Only slots 0 and 1 are
 * ever reported. On the model picked by isDualSimMode, a load re-reports every inserted slot
 * instead of only the one that changed.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.telephony.SimStateTracker;

public class GreenSimStateReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int slotIdBySimId;
        String action = intent.getStringExtra("ss");
        // ABSENT is matched case-sensitively but ICC_HOT_SWAP_ABSENT ignores case; a missing extra
        // matches neither branch, so the broadcast is ignored.
        if ("ABSENT".equals(action) || "ICC_HOT_SWAP_ABSENT".equalsIgnoreCase(action)) {
            int simId = SimHelper.getSimId(context, intent);
            slotIdBySimId = SimHelper.getSimManager(context).getSlotIdBySimId(simId);
            LogHelper.verbose("GreenSimStateReceiver2", "notifySimStateChanged absent simIndex is " + slotIdBySimId);
            // SimStateTracker is told only when dual SIM cards are not supported.
            if (!DualSimModels.supportDualSimCards()) {
                SimStateTracker.onSimAbsent();
            }
            // Any slot outside 0..1, negative values included, is dropped without notifying.
            if (slotIdBySimId >= 0 && slotIdBySimId <= 1) {
                ActivateService.notifySimStateChanged(context, slotIdBySimId, false);
            }
        } else if ("LOADED".equals(action)) {
            int simId = SimHelper.getSimId(context, intent);
            slotIdBySimId = SimHelper.getSimManager(context).getSlotIdBySimId(simId);
            LogHelper.verbose("GreenSimStateReceiver2", "notifySimStateChanged load simIndex is " + slotIdBySimId);
            if (slotIdBySimId >= 0 && slotIdBySimId <= 1) {
                SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(context);
                // Both slots are checked here, so a load on slot 1 also re-notifies slot 0 when it
                // holds a SIM; two inserted SIMs give two calls.
                if (isDualSimMode()) {
                    if (simApi.isSimInserted(0)) {
                        ActivateService.notifySimStateChanged(context, 0, true);
                        LogHelper.verbose("GreenSimStateReceiver2", "start activate phone simIndex : 0");
                    }
                    if (simApi.isSimInserted(1)) {
                        ActivateService.notifySimStateChanged(context, 1, true);
                        LogHelper.verbose("GreenSimStateReceiver2", "start activate phone simIndex : 1");
                        return;
                    }
                    return;
                }
                ActivateService.notifySimStateChanged(context, slotIdBySimId, true);
            }
        }
    }

    /**
     * Dual-SIM handling in onReceive depends only on this single model check, not on
     * supportDualSimCards.
     */
    public boolean isDualSimMode() {
        return DualSimModels.isModelI959();
    }
}
