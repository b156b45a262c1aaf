/*
 * Singleton SIM adapter that numbers its slots 0 and 1 and, when building a call intent, writes
 * the slot under two extra keys.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;

public class MsimIntentTelephony extends AbstractSimAdapter {
    private static MsimIntentTelephony instance = null;

    /**
     * Also sets the delegate's static firstSlot and secondSlot, so creating this instance changes
     * state that MsimTelephonyImpl's constructor also writes.
     */
    private MsimIntentTelephony() {
        primarySlot = 0;
        secondarySlot = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }
    public static synchronized MsimIntentTelephony getInstance() {
        if (instance == null) {
            instance = new MsimIntentTelephony();
        }
        return instance;
    }
    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // The same slot goes under both "simId" and "com.android.phone.extra.slot", with 0 and 1
        // given to the delegate as the two valid slot values.
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simId", 0, 1);
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "com.android.phone.extra.slot", 0, 1);
    }
}
