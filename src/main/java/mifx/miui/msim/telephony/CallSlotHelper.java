/*
 * Lazily created singleton adapter that fixes the primary and secondary slots at 0 and 1, writes
 * the same values into ObjectFactory's shared slot fields, and tags call intents with the slot
 * under "com.android.phone.extra.slot".
 */
package mifx.miui.msim.telephony;

import android.content.Intent;

public class CallSlotHelper extends AbstractSimAdapter{

    private static CallSlotHelper instance = null;

    private CallSlotHelper() {
        primarySlot = 0;
        secondarySlot = 1;
        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public synchronized static CallSlotHelper getInstance() {
        if (instance == null) {
            instance = new CallSlotHelper();
        }
        return instance;
    }

    @Override
    public void putCallIntentExtra(Intent i, int slot) {
        ObjectFactory.putSlotExtra(i, slot, "com.android.phone.extra.slot", 0,
                1);
    }

}
