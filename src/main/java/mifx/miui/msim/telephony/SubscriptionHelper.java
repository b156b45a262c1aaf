/*
 * Lazily created, synchronized singleton adapter whose constructor sets sim ids 0 and 1 and writes
 * 0 and 1 into the delegate's shared slot fields; subscriptionKey starts as "subscription".
 */
package mifx.miui.msim.telephony;

/**
 * Util class defines API to get sim info from different source
 */
public class SubscriptionHelper extends MsimCompatAdapter {
    private static SubscriptionHelper instance;

    public static String subscriptionKey = "subscription";

    private SubscriptionHelper() {
        sim1Id = 0;
        sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    public static synchronized SubscriptionHelper getInstance() {
        if (instance == null) {
            instance = new SubscriptionHelper();
        }
        return instance;
    }

}
