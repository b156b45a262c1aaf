/*
 * Singleton adapter whose constructor sets its sim ids and ObjectFactory's shared slot fields to 0
 * and 1. Its operator lookup asks ObjectFactory using the name getSimOperator, skips that query on
 * the HSEG906 model, and falls back to the first five characters of getPhoneNumberBySlot.
 */
package mifx.miui.msim.telephony;

import android.util.Log;

import mifx.miui.msim.DualSimModels;

public class SimOperatorHelper extends MsimCompatAdapter {
    private static SimOperatorHelper instance = null;

    public static String subscriptionKey = "subscription";

    static {
        if (DualSimModels.isModelHSU960Q()) {
            subscriptionKey = "subtype";
        }
    }

    private SimOperatorHelper() {
        sim1Id = 0;
        sim2Id = 1;

        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public static synchronized SimOperatorHelper getInstance() {
        if (instance == null) {
            instance = new SimOperatorHelper();
        }

        return instance;
    }

    @Override
    public String getSimOperator(int slotId) {
        Object telephonyManager = getTelephonyManager(slotId);
        String operator = null;
        if (!DualSimModels.isModelHSEG906()) {
            operator = ObjectFactory.getSimOperator(slotId, telephonyManager,
                    "getSimOperator");
        }

        // Fallback example: a value of 123456789 gives 12345 and returns early. A value under five
        // characters leaves operator as it was, possibly null, and that is logged and returned.
        if (operator == null || operator.length() == 0) {
            String phoneNumber = getPhoneNumberBySlot(slotId);
            if (phoneNumber != null && phoneNumber.length() >= 5) {
                operator = phoneNumber.substring(0, 5);
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId
                        + " operator(in subscriberId) = " + operator);
                return operator;
            }
        }

        Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + " operator = " + operator);
        return operator;
    }
}
