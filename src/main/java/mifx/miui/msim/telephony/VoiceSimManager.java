/*
 * Dual-SIM adapter whose SMS, phone-state, data-feature and route calls all go through reflection
 * on the slot's SMS manager, TelephonyManager or ConnectivityManager. Model checks choose
 * variants. On K910 and K910e the ConnectivityManager calls switch to the WithSubScription
 * methods, which take the slot as an extra int. K910 also tags phone-state listeners with the
 * slot, and A860e gets its own slot-1 feature name and an operator lookup. Reflection failures are
 * rethrown as RuntimeException, except a failing SMS send, which is only logged. Construction
 * writes 0 and 1 into MsimMiuiUtilsDelegate's shared static slot fields.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class VoiceSimManager extends MsimCompatAdapter {
    private static VoiceSimManager instance;
    /**
     * Feature names by slot, fixed once by the static block at class load.
     */
    private static String featureSlot0;
    private static String featureSlot1;

    static {
        // The defaults give both slots "enableMMS"; the K910 branch keeps those values, and on
        // A860e slot 1 switches to "enableMMSSUB2". The A860e check runs last, so it wins if both
        // models match.
        featureSlot0 = "enableMMS";
        featureSlot1 = "enableMMS";
        if (DualSimModels.isModelK910()) {
            featureSlot0 = "enableMMS";
            featureSlot1 = "enableMMS";
        }
        if (DualSimModels.isModelA860e()) {
            featureSlot0 = "enableMMS";
            featureSlot1 = "enableMMSSUB2";
        }
    }

    /**
     * Sets the inherited sim ids to 0 and 1 and overwrites the delegate's static slot fields with
     * the same numbers.
     */
    private VoiceSimManager() {
        this.sim1Id = 0;
        this.sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    /**
     * Creates the instance on first call; later calls return the same object.
     */
    public static synchronized VoiceSimManager getInstance() {
        VoiceSimManager voiceSimManager;
        synchronized (VoiceSimManager.class) {
            if (instance == null) {
                instance = new VoiceSimManager();
            }
            voiceSimManager = instance;
        }
        return voiceSimManager;
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        // Calls sendTextMessage on the slot's SMS manager, with the slot appended as a sixth int
        // argument. No argument checks happen here.
        Object smsManager = getSmsManager(slotId);
        Class[] types = new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE};
        Object[] values = new Object[]{destinationAddress, scAddress, text, sentIntent, deliveryIntent, Integer.valueOf(slotId)};
        try {
            ReflectUtils.invokeMethod(smsManager, "sendTextMessage", types, values);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException ite) {
            // A failure thrown inside sendTextMessage is logged with every argument and then
            // swallowed, so the method returns normally without signalling it.
            Log.e("MsimMiuiUtils", new StringBuffer().append("destinationAddress : " + destinationAddress + "\n")
                    .append("scAddress : " + scAddress + "\n")
                    .append("text : " + text + "\n")
                    .append("sentIntent : " + (sentIntent == null ? null : sentIntent.toString()) + "\n")
                    .append("deliveryIntent : " + (deliveryIntent == null ? null : deliveryIntent.toString()) + "\n")
                    .append("slotId : " + slotId + "\n").toString(), ite);
        } catch (IllegalAccessException e4) {
            throw new RuntimeException(e4);
        }
    }

    @Override
    public String getSimOperator(int slot) {
        // Asks the TelephonyManager only on A860e; other models, or an empty answer, fall through
        // to the prefix rule below.
        String operator = null;
        if (DualSimModels.isModelA860e()) {
            operator = MsimMiuiUtilsDelegate.getSimOperator(slot, getTelephonyManager(slot), "getSimOperator");
        }
        // Fall back to the MCC+MNC prefix of the subscriber id
        if (operator == null || operator.length() == 0) {
            String subscriberId = getPhoneNumberBySlot(slot);
            // Needs at least five characters; e.g. "123456789" gives "12345". A shorter or null
            // value leaves operator as it was, null or empty, and it is returned after the second
            // log line.
            if (subscriberId != null && subscriberId.length() >= 5) {
                operator = subscriberId.substring(0, 5);
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slot + " operator(in subscriberId) = " + operator);
                return operator;
            }
        }
        Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slot + " operator = " + operator);
        return operator;
    }

    @Override
    public int getSubIdBySlot(int slot) {
        // Calls the no-argument getDataState on the slot's TelephonyManager and returns that int;
        // the slot only selects which manager is asked.
        Object telephonyManager = getTelephonyManager(slot);
        Class[] types = new Class[]{Integer.TYPE};
        Object[] values = new Object[]{Integer.valueOf(slot)};
        try {
            return ((Integer) ReflectUtils.invokeMethod(telephonyManager, "getDataState", null, null)).intValue();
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
    public void listenPhoneState(PhoneStateListener listner, int events, int slotId) {
        // On K910 the slot is written into the listener before listen is called; if that write
        // fails, the error is logged and registration still goes ahead.
        if (DualSimModels.isModelK910()) {
            // Bind the listener to the slot through its hidden subscription field
            try {
                Field field = Class.forName("android.telephony.PhoneStateListener").getDeclaredField("mSubscription");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(listner, new Integer(slotId));
                }
            } catch (Exception e) {
                Log.e("MsimMiuiUtils", "listenDualCard set mSubscription failed", e);
            }
        }
        // Registers through listen(listener, events) on the slot's TelephonyManager; reflection
        // failures are rethrown.
        Object telephonyManager = getTelephonyManager(slotId);
        Class[] types = new Class[]{PhoneStateListener.class, Integer.TYPE};
        Object[] values = new Object[]{listner, Integer.valueOf(events)};
        try {
            ReflectUtils.invokeMethod(telephonyManager, "listen", types, values);
        } catch (IllegalArgumentException e3) {
            throw new RuntimeException(e3);
        } catch (NoSuchMethodException e4) {
            throw new RuntimeException(e4);
        } catch (InvocationTargetException e5) {
            throw new RuntimeException(e5);
        } catch (IllegalAccessException e6) {
            throw new RuntimeException(e6);
        }
    }

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Forces the chosen slot and stores it through the delegate under
        // "com.android.phone.extra.slot" with 0 and 1, unlike the 1 and 2 that SmsSlotManager
        // passes.
        intent.putExtra("com.android.phone.force.slot", true);
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "com.android.phone.extra.slot", 0, 1);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        // Same mapping as SmsSlotManager, but the delegate is given 0 and 1. Returns the SimInfo
        // simId for the slot's ICC id, or -1 when the slot or the SimInfo is missing.
        SimInfo simInfo = null;
        int slot = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, calllogSimId, 0, 1);
        if (slot != -1) {
            simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slot));
            slot = simInfo == null ? -1 : (int) simInfo.simId;
        }
        return slot;
    }

    @Override
    public int toLocalSmsSimId(int miuiSimId) {
        // Shifts ids up by one: 0 gives 1, 1 gives 2, and anything else gives -1.
        if (miuiSimId == 0) {
            return 1;
        }
        if (miuiSimId == 1) {
            return 2;
        }
        return -1;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // Reads the slot from the intent extra named "subscription".
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "subscription");
    }

    @Override
    public int getDataConnectionState(ConnectivityManager connectivityManager, int slotId) {
        // Starts the slot's network feature and returns the int result. K910 and K910e call
        // startUsingNetworkFeatureWithSubScription(0, feature, slotId); other models call
        // startUsingNetworkFeature(0, feature). Example: slot 1 on A860e calls
        // startUsingNetworkFeature(0, "enableMMSSUB2").
        Object[] values;
        Integer result;
        Class[] types = new Class[]{Integer.TYPE, String.class};
        try {
            if (DualSimModels.isModelK910() || DualSimModels.isModelK910e()) {
                types = new Class[]{Integer.TYPE, String.class, Integer.TYPE};
                values = new Object[]{Integer.valueOf(0), getFeatureName(slotId), Integer.valueOf(slotId)};
                result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "startUsingNetworkFeatureWithSubScription", types, values);
                Log.d("MsimMiuiUtils", "startUsingNetworkFeatureWithSubScription: slotId = " + slotId + " feature = " + getFeatureName(slotId) + " result = " + result.intValue());
            } else {
                values = new Object[]{Integer.valueOf(0), getFeatureName(slotId)};
                result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "startUsingNetworkFeature", types, values);
                Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = " + getFeatureName(slotId) + " result = " + result.intValue());
            }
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
        // Mirrors getDataConnectionState using the stop methods, with the same model split and
        // arguments, so a start and its stop name the same feature.
        Object[] values;
        Integer result;
        Class[] types = new Class[]{Integer.TYPE, String.class};
        try {
            if (DualSimModels.isModelK910() || DualSimModels.isModelK910e()) {
                types = new Class[]{Integer.TYPE, String.class, Integer.TYPE};
                values = new Object[]{Integer.valueOf(0), getFeatureName(slotId), Integer.valueOf(slotId)};
                result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "stopUsingNetworkFeatureWithSubScription", types, values);
                Log.d("MsimMiuiUtils", "stopUsingNetworkFeatureWithSubScription: slotId = " + slotId + " feature = " + getFeatureName(slotId) + " result = " + result.intValue());
            } else {
                values = new Object[]{Integer.valueOf(0), getFeatureName(slotId)};
                result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "stopUsingNetworkFeature", types, values);
                Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = " + getFeatureName(slotId) + " result = " + result.intValue());
            }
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
    public boolean setDataEnabledForSlot(ConnectivityManager connectivityManager, int subId, int slotId) {
        // Requests a route with getSlotForSubId(slotId), which is always 2, as the first int and
        // subId as the host-address int. K910 and K910e add slotId through
        // requestRouteToHostWithSubScription. Example: slotId 0 and subId 7 on K910 call
        // requestRouteToHostWithSubScription(2, 7, 0).
        Object[] values;
        Boolean result;
        try {
            if (DualSimModels.isModelK910() || DualSimModels.isModelK910e()) {
                Class[] types = new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE};
                values = new Object[]{Integer.valueOf(getSlotForSubId(slotId)), Integer.valueOf(subId), Integer.valueOf(slotId)};
                result = (Boolean) ReflectUtils.invokeMethod(connectivityManager, "requestRouteToHostWithSubScription", types, values);
                Log.d("MsimMiuiUtils", "requestRouteToHostWithSubScription: slotId = " + slotId + " hostAddress = " + values[1] + " result = " + result.booleanValue());
            } else {
                Class[] types2 = new Class[]{Integer.TYPE, Integer.TYPE};
                values = new Object[]{Integer.valueOf(getSlotForSubId(slotId)), Integer.valueOf(subId)};
                result = (Boolean) ReflectUtils.invokeMethod(connectivityManager, "requestRouteToHost", types2, values);
                Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId + " hostAddress = " + values[1] + " result = " + result.booleanValue());
            }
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
    public int getSlotForSubId(int slotId) {
        // Constant 2 for every slot; in this class it is used only as the first route argument.
        return 2;
    }

    @Override
    public String getFeatureName(int slotId) {
        // Slot 1 gets featureSlot1; slot 0 and any other value get featureSlot0.
        return slotId == 0 ? featureSlot0 : slotId == 1 ? featureSlot1 : featureSlot0;
    }
}
