/*
 * Adapts SMS and data calls for a two-slot setup by reaching platform telephony classes through
 * reflection, and every reflective failure is wrapped in a RuntimeException. Slot indices 0 and 1
 * select the per-slot values: a cached MSimSmsManager object, an MMS feature name and a fixed
 * number from getSlotForSubId. The intent helpers write and read the slot under the same
 * "subscription" extra key. One shared instance comes from getInstance.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;

import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.util.ReflectUtils;

public class MsimSmsDataController extends MsimCompatAdapter {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static MsimSmsDataController instance = null;

    // One cached MSimSmsManager per slot
    private Object [] smsManagers = new Object[2];

    public static synchronized MsimSmsDataController getInstance() {
        if (instance == null) {
            instance = new MsimSmsDataController();
        }

        return instance;
    }

    @Override
    public int getSubIdBySlot(int slotId) {
        // Asks the slot's telephony manager for getDataState and returns that Integer unboxed;
        // slotId only chooses which manager is asked and is not passed to the reflective call.
        Object manager = getTelephonyManager(slotId);
        
        try {
            return (Integer)ReflectUtils.invokeMethod(manager, "getDataState", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Stores the slot under "subscription", the same key getSlotFromIntent reads.
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "subscription", 0, 1);
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "subscription");
    }

    @Override
    public int getSlotForSubId(int slot) {
        // Slot 1 maps to 26; slot 0 and any other value fall back to 2.
        if (slot == 0) {
            return 2;
        }
        if (slot == 1) {
            return 26;
        }

        return 2;
    }

    @Override
    public String getFeatureName(int slot) {
        // Unknown slots get the first slot's name, "enableMMS".
        switch (slot) {
            case 0:
                return "enableMMS";
            case 1:
                return "enableMMS2";
            default:
                return "enableMMS";
        }
    }

    @Override
    protected synchronized Object getSmsManager(int slotId) {
        // Lazily fills the per-slot cache. slotId must be 0 or 1, because the array has two
        // entries and any other index throws ArrayIndexOutOfBoundsException. A null result from
        // getDefault leaves the entry unset, so it is looked up again on the next call.
        if (smsManagers[slotId] == null) {
            try {
                Class<?>[] parameterTypes =  new Class<?>[] {int.class};
                Object[] args = new Object[] {slotId};
                smsManagers[slotId] = ReflectUtils.invokeStaticMethod(
                        "android.telephony.MSimSmsManager", "getDefault", args, parameterTypes);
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

        return smsManagers[slotId];
    }
}
