/*
 * Supplies per-slot MMS settings for a dual-SIM setup in which slot 0 and slot 1 map directly to
 * SIM ids 0 and 1. A static block picks the capability numbers and MMS feature names once per
 * process from the device model, and getSlotForSubId and getFeatureName look them up by slot. The
 * SMS manager object is fetched by reflection and cached, and isMultiSimEnabled queries the slot 0
 * telephony manager through reflection, giving false on any failure.
 */
package mifx.miui.msim.telephony;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.util.ReflectUtils;

public class MmsCapability extends MsimCompatAdapter {
    private Object multiSimSmsManager = null;
    /**
     * Per-slot values returned by getSlotForSubId; both default to 2, and only the G7509 model
     * gives slot 1 a different value.
     */
    private static int slot0Capability = 2;
    private static int slot1Capability = 2;
    private static String slot0MmsProperty = "enableMMS";
    private static String slot1MmsProperty = "enableMMS";
    static {
        if (DualSimModels.isModelG7509()) {
            slot0Capability = 2;
            slot1Capability = 26;
            slot0MmsProperty = "enableMMS";
            slot1MmsProperty = "enableMMS2";
        }
    }

    private static MmsCapability instance = null;
    public synchronized static MmsCapability getInstance() {
        if (null == instance) {
            instance = new MmsCapability();
        }
        return instance;
    }

    /**
     * Besides the adapter's own SIM ids, this writes the static slot fields of
     * MsimMiuiUtilsDelegate, so creating any instance, not only the one from getInstance, resets
     * them to 0 and 1.
     */
    public MmsCapability() {
        sim1Id = 0;
        sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    @Override
    public int getSlotForSubId(int subId) {
        // Ids other than 0 and 1 fall back to the slot 0 value; on G7509, for example, subId 1
        // gives 26 and subId 5 gives 2.
        return subId == 0 ? slot0Capability :
                subId == 1 ? slot1Capability : slot0Capability;
    }

    @Override
    protected synchronized Object getSmsManager(int slotId) {
        // Built once from the slotId of the first call, and later calls return that same object
        // for any slotId. A reflection failure is rethrown unchecked and leaves the field null, so
        // the next call tries again.
        if (null == multiSimSmsManager) {
            try {
                multiSimSmsManager =  ReflectUtils.invokeStaticMethod(
                        "android.telephony.MultiSimSmsManager", "getDefault",
                        new Object[] {slotId}, new Class[] {int.class});
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return multiSimSmsManager;
    }

    @Override
    public String getFeatureName(int slot) {
        return slot == 0 ? slot0MmsProperty :
            slot == 1 ? slot1MmsProperty : slot0MmsProperty;
    }

    public boolean isMultiSimEnabled() {
        boolean result = false;
        Object tm = getTelephonyManager(0);
        Boolean returnResult = null;
        try {
            returnResult = (Boolean) ReflectUtils.invokeMethod(
                    tm, "isMultiSimEnabled", null, null);
        } catch (IllegalArgumentException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        } catch (NoSuchMethodException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        } catch (InvocationTargetException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        } catch (IllegalAccessException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        }
        // A failed call or a null reflective result leaves result false, so any failure reports
        // multi-SIM as disabled.
        if (returnResult != null) {
            Log.d("MsimMiuiUtils", "isMultiSimEnabled: " + returnResult);
            result = returnResult;
        }
        return result;
    }
}
