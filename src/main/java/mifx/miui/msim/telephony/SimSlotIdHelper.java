/*
 * Singleton AbstractSimAdapter on slots 0 and 1. Its static block picks intent key names by
 * handset model, and its call-log mapping uses per-model call log ids. Its toLocalSimId resolves
 * ids through the slot's SIM serial number, which also changes the inherited getSlotForContext and
 * getSimSlotForContext.
 */
package mifx.miui.msim.telephony;

import android.content.Context;
import android.content.Intent;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.MiuiSimInfoUtils;
import mifx.miui.msim.provider.SimInfo;

public class SimSlotIdHelper extends AbstractSimAdapter {
    private static SimSlotIdHelper instance = null;

    public static String subscriptionKey = "subscription";

    public static String simIdExtraKey;
    public static int firstSlotId = 1;
    public static int secondSlotId = 2;

    static {
        if (DualSimModels.isModelG610T11() || DualSimModels.isModelH30T00()
                || DualSimModels.isModelG750Prefix()) {
            subscriptionKey = "simid";
            simIdExtraKey = "sim_id";
        } else {
            simIdExtraKey = "sub_id";
        }
        if (DualSimModels.isModelY511T00() || DualSimModels.isModelG610U00()
                || DualSimModels.isModelY516T00()) {
            subscriptionKey = "simid";
        }

        if (DualSimModels.isModelH30T00()) {
            subscriptionKey = "sim_id";
            simIdExtraKey = "sim_id";
        }
    }

    private SimSlotIdHelper() {
        this.primarySlot = 0;
        this.secondarySlot = 1;

        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public static synchronized SimSlotIdHelper getInstance() {
        if (instance == null) {
            instance = new SimSlotIdHelper();
        }

        return instance;
    }

    @Override
    public void putCallIntentExtra(Intent intent, int simId) {
        // Unlike the inherited method, writes only the slot extra: no simId key and no force-slot
        // flag.
        ObjectFactory.putSlotExtra(intent, simId,
                "com.android.phone.extra.slot", 0, 1);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        int primarySlot;
        int secondSlot;
        if (DualSimModels.isModelG610T11()) {
            primarySlot = 1;
            secondSlot = 2;
        } else if (DualSimModels.isModelY511T00()) {
            primarySlot = 10;
            secondSlot = 12;
        } else {
            primarySlot = 0;
            secondSlot = 1;
        }

        int slotId = ObjectFactory.getSlotIdByCalllogSimId(context, calllogSimId, primarySlot,
                secondSlot);
        // A direct match on the model's call log id overrides ObjectFactory's result, e.g. on
        // Y511T00 an id of 12 gives slot 1.
        if (calllogSimId == primarySlot) {
            slotId = 0;
        } else if (calllogSimId == secondSlot) {
            slotId = 1;
        }

        int miuiSimId = -1;
        if (slotId != -1) {
            SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
            miuiSimId = simInfo == null ? -1 : (int) simInfo.simId;
        }

        return miuiSimId;
    }

    /*
     * Looks the local sim id up by the SIM serial number of the slot.
     */
    @Override
    public int toLocalSimId(int miuiSimId) {
        // The argument is used as a slot index for getSimSerialNumber; the id returned is whatever
        // MiuiSimInfoUtils finds for that serial.
        String iccid = getSimSerialNumber(miuiSimId);
        int simId = MiuiSimInfoUtils.getSimIdByIccId(iccid);
        return simId;
    }

}
