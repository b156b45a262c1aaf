/*
 * Singleton slot adapter that reaches hidden ConnectivityManager and call-intent behaviour through
 * reflection, with one feature name shared by both slots. The network-feature and route methods
 * build parallel type and value arrays, invoke the named method via ReflectUtils, log the outcome
 * and return it unboxed. Every reflection failure is rethrown wrapped in RuntimeException.
 * Building the instance writes 0 and 1 into the static slot fields of MsimMiuiUtilsDelegate, which
 * the other adapters in this package also write.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.util.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class DataConnectionManager extends MsimCompatAdapter {
    /**
     * Set once by getInstance and never cleared in this class.
     */
    private static DataConnectionManager instance;

    /**
     * Sets the inherited sim ids and overwrites the delegate's shared static slot numbers with 0
     * and 1.
     */
    private DataConnectionManager() {
        this.sim1Id = 0;
        this.sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    /**
     * Lazily creates the single instance; the class lock makes concurrent first calls share one
     * object.
     */
    public static synchronized DataConnectionManager getInstance() {
        DataConnectionManager dataConnectionManager;
        synchronized (DataConnectionManager.class) {
            if (instance == null) {
                instance = new DataConnectionManager();
            }
            dataConnectionManager = instance;
        }
        return dataConnectionManager;
    }

    @Override
    public int getDataConnectionState(ConnectivityManager connectivityManager, int slotId) {
        // Starts the slot's network feature: calls startUsingNetworkFeature(0,
        // getFeatureName(slotId)) and returns the int it reports. Here every slot asks for
        // "enableMMS".
        Class[] types = new Class[]{Integer.TYPE, String.class};
        Object[] values = new Object[]{Integer.valueOf(0), getFeatureName(slotId)};
        try {
            Integer result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "startUsingNetworkFeature", types, values);
            Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = " + values[1] + " result = " + result.intValue());
            return result.intValue();
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        } catch (IllegalAccessException e4) {
            throw new RuntimeException(e4);
        }
    }

    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connectivityManager, int slotId) {
        // Releases the feature by calling stopUsingNetworkFeature(0, feature) with the same
        // arguments as getDataConnectionState, so the two calls pair up.
        Class[] types = new Class[]{Integer.TYPE, String.class};
        Object[] values = new Object[]{Integer.valueOf(0), getFeatureName(slotId)};
        try {
            Integer result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "stopUsingNetworkFeature", types, values);
            Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = " + values[1] + " result = " + result.intValue());
            return result.intValue();
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        } catch (IllegalAccessException e4) {
            throw new RuntimeException(e4);
        }
    }

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Adds the base class's slot extras first, then on model XT1033 also sets
        // force_voicemail_call_sim to true.
        super.putCallIntentExtra(intent, slotId);
        if (DualSimModels.isModelXT1033()) {
            intent.putExtra("force_voicemail_call_sim", true);
        }
    }

    @Override
    public int getSlotForSubId(int slotId) {
        // Always 2, whatever slot is passed; setDataEnabledForSlot passes this as the first
        // argument of requestRouteToHost.
        return 2;
    }

    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connectivityManager, int subId, int slotId) {
        // Calls requestRouteToHost(getSlotForSubId(slotId), subId), where subId fills the int
        // host-address parameter, and returns its boolean. Example: slotId 1, subId 5 invokes
        // requestRouteToHost(2, 5).
        Class[] types = new Class[]{Integer.TYPE, Integer.TYPE};
        Object[] values = new Object[]{Integer.valueOf(getSlotForSubId(slotId)), Integer.valueOf(subId)};
        try {
            Boolean result = (Boolean) ReflectUtils.invokeMethod(connectivityManager, "requestRouteToHost", types, values);
            Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId + " hostAddress = " + values[1] + " result = " + result.booleanValue());
            return result.booleanValue();
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        } catch (IllegalAccessException e4) {
            throw new RuntimeException(e4);
        }
    }

    @Override
    public String getFeatureName(int slotId) {
        // Same feature name for any slot, so both slots request one feature.
        return "enableMMS";
    }
}
