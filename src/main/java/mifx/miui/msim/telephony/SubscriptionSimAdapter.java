/*
 * Singleton MsimCompatAdapter whose constructor sets its sim ids and ObjectFactory's shared slot
 * fields to 0 and 1. A static block switches the intent key to sub_id on three models. The
 * overrides map call log and sms ids per model, pick a per-slot MMS feature name, and route the
 * radio and signal queries through ObjectFactory's preferred-data-subscription calls.
 */
package mifx.miui.msim.telephony;

import android.content.Context;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfo;

public class SubscriptionSimAdapter extends MsimCompatAdapter {
    private static SubscriptionSimAdapter instance = null;

    public static String subscriptionKey = "subscription";
    
    static {
        if (DualSimModels.isModelC8950DBaidu()
                || DualSimModels.isModelY321C00()
                || DualSimModels.isModelA199Baidu()) {
            subscriptionKey = "sub_id";
        }
    }

    private SubscriptionSimAdapter() {
        sim1Id = 0;
        sim2Id = 1;

        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public static synchronized SubscriptionSimAdapter getInstance() {
        if (instance == null) {
            instance = new SubscriptionSimAdapter();
        }

        return instance;
    }

    /*
     * Call log sim ids are 1 and 2 on the C8950D Baidu model, 0 and 1 on
     * other models.
     */
    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        int primarySlot = 0;
        int secondSlot = 1;
        if (DualSimModels.isModelC8950DBaidu()) {
            primarySlot = 1;
            secondSlot = 2;
        }
        // -1 from ObjectFactory, or a missing SimInfo record for the slot's icc id, makes the
        // method return -1.
        int slotId = ObjectFactory.getSlotIdByCalllogSimId(context, calllogSimId, primarySlot, secondSlot);
        int miuiSimId = -1;
        if (slotId != -1) {
            SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
            miuiSimId = simInfo == null ? -1 : (int)simInfo.simId;
        }
        return miuiSimId;
    }

    /*
     * Slots 0 and 1 map to local sms sim ids 1 and 2 on the C8950D Baidu and
     * A199 Baidu models, to 0 and 1 on other models.
     */
    @Override
    public int toLocalSmsSimId(int miuiSmsSimId) {
        int firstLocalSmsSimId = 0;
        int secondLocalSmsSimId = 1;
        if (DualSimModels.isModelC8950DBaidu() || DualSimModels.isModelA199Baidu()) {
            firstLocalSmsSimId = 1;
            secondLocalSmsSimId = 2;
        }

        // For example, on A199 Baidu 1 gives 2, on unlisted models 1 gives 1, and any id other
        // than 0 or 1 gives -1.
        if (miuiSmsSimId == 0) {
            return firstLocalSmsSimId;
        } else if (miuiSmsSimId == 1) {
            return secondLocalSmsSimId;
        } else {
            return -1;
        }
    }

    @Override
    public int getSlotForSubId(int subId) {
        // Returns 2 for every subId.
        return 2;
    }

    @Override
    public String getFeatureName(int slotId) {
        // Slot 1 gives enableMMS_sub2; slot 0 and any other value give enableMMS_sub1.
        if (slotId == 0) {
            return "enableMMS_sub1";
        } else if (slotId == 1) {
            return "enableMMS_sub2";
        } else {
            return "enableMMS_sub1";
        }
    }

    @Override
    public boolean isSlotRadioOn(int slotId) {
        // Returns the boolean from ObjectFactory.setPreferredDataSubscription, given the shared
        // telephony manager, that method name and the slot.
        return ObjectFactory.setPreferredDataSubscription(getTelephonyManager(slotId),
                "setPreferredDataSubscription", slotId);
    }

    @Override
    public int getSignalLevelBySlot(int slotId) {
        // Returns the int from ObjectFactory.getPreferredDataSubscription for the same kind of
        // inputs.
        return ObjectFactory.getPreferredDataSubscription(getTelephonyManager(slotId),
                "getPreferredDataSubscription", slotId);
    }
}
