/*
 * Singleton adapter that adds only construction to AbstractSimAdapter: it sets the primary and
 * secondary slots to 0 and 1 and overwrites the shared static slot fields of MsimMiuiUtilsDelegate
 * with the same values.
 */
package mifx.miui.msim.telephony;

public class SlotSubscriptionManager extends AbstractSimAdapter {
    private static SlotSubscriptionManager instance;

    private SlotSubscriptionManager() {
        this.primarySlot = 0;
        this.secondarySlot = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    public static synchronized SlotSubscriptionManager getInstance() {
        SlotSubscriptionManager slotSubscriptionManager;
        synchronized (SlotSubscriptionManager.class) {
            if (instance == null) {
                instance = new SlotSubscriptionManager();
            }
            slotSubscriptionManager = instance;
        }
        return slotSubscriptionManager;
    }
}
