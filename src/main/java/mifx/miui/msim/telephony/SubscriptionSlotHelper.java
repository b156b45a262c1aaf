/*
 * Singleton adapter that fixes slots 0 and 1 and also writes them into ObjectFactory's shared slot
 * fields. It uses the "subscription" extra, through ObjectFactory, both when tagging call intents
 * and when reading an SMS intent's slot.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;

public class SubscriptionSlotHelper extends AbstractSimAdapter{
    private static SubscriptionSlotHelper instance = null;

    private SubscriptionSlotHelper() {
        primarySlot = 0;
        secondarySlot = 1;
        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public synchronized static SubscriptionSlotHelper getInstance() {
        if (instance == null) {
            instance = new SubscriptionSlotHelper();
        }
        return instance;
    }

    @Override
    public void putCallIntentExtra(Intent i, int slot) {
        ObjectFactory.putSlotExtra(i, slot, "subscription", 0, 1);
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        return ObjectFactory.getSmsSlotIdByIntent(intent, "subscription");
    }

}
