/*
 * Lazily created singleton adapter that answers multi-SIM queries by reflective calls on the
 * telephony manager objects returned by getTelephonyManager. Its constructor sets sim ids 0 and 1
 * and writes 0 and 1 into the slot fields shared through MsimMiuiUtilsDelegate. The two slot
 * overrides work only when DualSimModels.isModelNX601J() is true, and otherwise throw
 * UnsupportedOperationException.
 */
package mifx.miui.msim.telephony;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.util.ReflectUtils;

/**
 * Util class defines API to get sim info from different source
 */
public class MsimMiuiUtils extends MsimCompatAdapter {
    private static MsimMiuiUtils instance;
    private static final String TAG = "MsimMiuiUtils";

    public static String subscriptionKey;
    static {
        // Decided once at class load: isModelLgD85x gives "iccid", then isModelNokiaX2DS gives
        // "sub_id", and any other model gets "subscription"; the field stays public and writable
        // afterwards.
        if (DualSimModels.isModelLgD85x()) {
            subscriptionKey = "iccid";
        } else if (DualSimModels.isModelNokiaX2DS()) {
            subscriptionKey = "sub_id";
        } else
            subscriptionKey = "subscription";
    }

    private MsimMiuiUtils() {
        sim1Id = 0;
        sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance and the constructor's
     * writes to the delegate slots happen once.
     */
    public static synchronized MsimMiuiUtils getInstance() {
        if (instance == null) {
            instance = new MsimMiuiUtils();
        }
        return instance;
    }

    public boolean isMultiSimEnabled() {
        // The manager obtained with 0 is asked through a reflective call with null argument types
        // and values.
        Object manager = getTelephonyManager(0);
        Boolean result = null;
        try {
            result = (Boolean) ReflectUtils
                    .invokeMethod(manager, "isMultiSimEnabled", null, null);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, " request isMultiSimEnabled failed! ", e);
        } catch (NoSuchMethodException e) {
            Log.i(TAG, " request isMultiSimEnabled failed! ", e);
        } catch (InvocationTargetException e) {
            Log.i(TAG, " request isMultiSimEnabled failed! ", e);
        } catch (IllegalAccessException e) {
            Log.i(TAG, " request isMultiSimEnabled failed! ", e);
        }
        // Any of the four caught reflection failures is logged, and like a null result it gives
        // false.
        boolean isMultiSimEnabled = false;
        if (result == null) {
        } else {
            isMultiSimEnabled = result.booleanValue();
            Log.d(TAG, "isMultiSimEnabled: " + isMultiSimEnabled);
        }
        return isMultiSimEnabled;
    }

    @Override
    public boolean isSlotRadioOn(int slotId) {
        if (!DualSimModels.isModelNX601J()) {
            throw new UnsupportedOperationException("support waitting");
        }
        // The slot is passed as the single int argument; the delegate turns any exception into
        // false instead of throwing.
        boolean ret = MsimMiuiUtilsDelegate.setPreferredDataSubscription(
                getTelephonyManager(slotId), "setPreferredDataSubscription", slotId);
        return ret;
    }

    @Override
    public int getSignalLevelBySlot(int slotId) {
        if (!DualSimModels.isModelNX601J()) {
            throw new UnsupportedOperationException("support waitting");
        }
        // The delegate does not forward slotId to the reflective call, and returns -1 when the
        // call throws.
        int ret = MsimMiuiUtilsDelegate.getPreferredDataSubscription(getTelephonyManager(slotId),
                "getPreferredDataSubscription", slotId);
        return ret;
    }

}
