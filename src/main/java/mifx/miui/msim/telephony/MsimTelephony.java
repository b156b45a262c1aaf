/*
 * Dual-SIM backend for firmware that exposes per-slot "Ds" methods on TelephonyManager and a
 * separate ISms binder for each slot. Slot 0 uses the TelephonyManager from getFirst and the
 * "isms" service; slot 1 uses getSecondary and "isms2". Both are fetched lazily and cached under
 * the instance lock. Most slot queries pass the slot's manager and a "...Ds" method name to
 * MsimMiuiUtilsDelegate. Sending first tries the signatures that take the caller's package name
 * and falls back to the older ones on NoSuchMethodException. A multipart send with only one part
 * is routed to the single-text path. Other reflection failures surface as RuntimeException.
 */
package mifx.miui.msim.telephony;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

public class MsimTelephony extends MsimCompatAdapter {
    /**
     * Extra key set once by the static initializer: "simnum" by default, or "sim_id" when
     * DualSimModels reports the G7106 model. It is public and not final, so other code can
     * reassign it.
     */
    public static String simKey;
    private static MsimTelephony instance;
    /**
     * ISms binders indexed by slot, created by getSmsManager on first use.
     */
    private ISms[] smsServices;
    /**
     * TelephonyManagers indexed by slot, created by getTelephonyManager5 on first use.
     */
    private TelephonyManager[] telephonyManagers;

    static {
        simKey = "simnum";
        if (DualSimModels.isModelG7106()) {
            simKey = "sim_id";
        }
    }

    private MsimTelephony() {
        this.telephonyManagers = null;
        this.smsServices = null;
        // Fixes sim ids and slot numbers at 0 and 1. Because the delegate's slot fields are
        // static, this overwrites values left there by any other backend.
        sim1Id = 0;
        sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    /**
     * Lazily creates the one shared instance while holding the class lock.
     */
    public static synchronized MsimTelephony getInstance() {
        MsimTelephony msimTelephony;
        synchronized (MsimTelephony.class) {
            if (instance == null) {
                instance = new MsimTelephony();
            }
            msimTelephony = instance;
        }
        return msimTelephony;
    }

    @Override
    public int getColorBySlot(int slotId) {
        // Slot 0 reads "gsm.sim.currentcardstatus" and slot 1 reads "gsm.sim.currentcardstatus2",
        // each defaulting to "-1". A value of 3 returns 5. A value of -1 asks the delegate via
        // getSimStateDs. Any other value, and any slot other than 0 or 1 (permanentState stays 0),
        // returns 0. A non-numeric property value makes parseInt throw NumberFormatException.
        int sim_state = 0;
        int permanentState = 0;
        if (slotId == 0) {
            permanentState = Integer.parseInt(SystemProperties.get("gsm.sim.currentcardstatus", "-1"));
        } else if (slotId == 1) {
            permanentState = Integer.parseInt(SystemProperties.get("gsm.sim.currentcardstatus2", "-1"));
        }
        Log.d("MsimMiuiUtils", "getSimState: slotId = " + slotId + " state = " + permanentState);
        if (permanentState == 3) {
            sim_state = 5;
        } else if (permanentState == -1) {
            return MsimMiuiUtilsDelegate.getSimState(slotId, getTelephonyManager5(slotId), "getSimStateDs");
        }
        return sim_state;
    }

    @Override
    public String getSimSerialNumber(int slotId) {
        // Like the other per-slot queries here, this passes the delegate the slot's cached
        // manager, which is null for a slot outside 0..1, together with the name of the "Ds"
        // method to call on it.
        return MsimMiuiUtilsDelegate.getSimSerialNumber(slotId, getTelephonyManager5(slotId), "getSimSerialNumberDs");
    }

    @Override
    public String getPhoneNumberBySlot(int slotId) {
        // Despite this method's name, the delegate is asked through getSubscriberIdDs.
        // getIccIdBySlot and getSimOperator both depend on this value.
        return MsimMiuiUtilsDelegate.getSubscriberId(slotId, getTelephonyManager5(slotId), "getSubscriberIdDs");
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        // An empty address or body fails with IllegalArgumentException before any service is
        // looked up.
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        } else if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        } else {
            try {
                // The first attempt is sendText with the calling package name in front.
                // NoSuchMethodException means the slot's ISms lacks that signature, so the send is
                // retried through sendTextLegacy; every other reflection failure is rethrown.
                ReflectUtils.invokeMethod(getSmsManager(slotId), "sendText", new Class[]{String.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class}, new Object[]{ActivityThread.currentPackageName(), destinationAddress, scAddress, text, sentIntent, deliveryIntent});
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                Log.v("MsimMiuiUtils", "no such method : sendText(packageName, destinationAddress, scAddress...) . We call alternative method");
                sendTextLegacy(destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Repeats the validation so that this method keeps its own preconditions whichever caller
     * reaches it.
     */
    private void sendTextLegacy(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        } else if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        } else {
            try {
                // Five-argument sendText without a package name. This is the last fallback, so a
                // missing method here is fatal.
                ReflectUtils.invokeMethod(getSmsManager(slotId), "sendText", new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class}, new Object[]{destinationAddress, scAddress, text, sentIntent, deliveryIntent});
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
    }

    @Override
    public void showMultiSimNotification(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        } else if (parts == null || parts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        } else if (parts.size() == 1) {
            PendingIntent sentIntent = null;
            PendingIntent deliveryIntent = null;
            if (sentIntents != null) {
                sentIntent = sentIntents.size() > 0 ? (PendingIntent) sentIntents.get(0) : null;
            }
            if (deliveryIntents != null) {
                deliveryIntent = deliveryIntents.size() > 0 ? (PendingIntent) deliveryIntents.get(0) : null;
            }
            showSimNotification(destinationAddress, scAddress, (String) parts.get(0), sentIntent, deliveryIntent, slotId);
        } else if (DualSimModels.isModelI9502()) {
            sendMultipartTextWithOptions(destinationAddress, scAddress, parts, sentIntents, deliveryIntents, slotId);
        } else {
            try {
                // Package-name signature first; if the method is missing, the call falls back to
                // sendMultipartTextLegacy.
                ReflectUtils.invokeMethod(getSmsManager(slotId), "sendMultipartText", new Class[]{String.class, String.class, String.class, List.class, List.class, List.class}, new Object[]{ActivityThread.currentPackageName(), destinationAddress, scAddress, parts, sentIntents, deliveryIntents});
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                Log.v("MsimMiuiUtils", "no such method : sendMultipartText(packageName, destinationAddress, scAddress...) . We call alternative method");
                sendMultipartTextLegacy(destinationAddress, scAddress, parts, sentIntents, deliveryIntents, slotId);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void sendMultipartTextWithOptions(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slotId) {
        try {
            // The four extra arguments after the intent lists are fixed at false, 255, 0 and 2. If
            // the method is missing, the call falls back to the legacy multipart send.
            ReflectUtils.invokeMethod(getSmsManager(slotId), "sendMultipartTextwithOptions", new Class[]{String.class, String.class, String.class, List.class, List.class, List.class, Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{ActivityThread.currentPackageName(), destinationAddress, scAddress, parts, sentIntents, deliveryIntents, Boolean.valueOf(false), Integer.valueOf(255), Integer.valueOf(0), Integer.valueOf(2)});
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            Log.v("MsimMiuiUtils", "no such method : sendMultipartTextwithOptions(packageName, destinationAddress, scAddress...) . We call alternative method");
            sendMultipartTextLegacy(destinationAddress, scAddress, parts, sentIntents, deliveryIntents, slotId);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same validation and single-part shortcut as showMultiSimNotification, so this method keeps
     * its own preconditions.
     */
    private void sendMultipartTextLegacy(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        } else if (parts == null || parts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        } else if (parts.size() == 1) {
            PendingIntent sentIntent = null;
            PendingIntent deliveryIntent = null;
            if (sentIntents != null) {
                sentIntent = sentIntents.size() > 0 ? (PendingIntent) sentIntents.get(0) : null;
            }
            if (deliveryIntents != null) {
                deliveryIntent = deliveryIntents.size() > 0 ? (PendingIntent) deliveryIntents.get(0) : null;
            }
            showSimNotification(destinationAddress, scAddress, (String) parts.get(0), sentIntent, deliveryIntent, slotId);
        } else {
            try {
                // Five-argument sendMultipartText without a package name. This is the last
                // fallback, so every failure here is rethrown.
                ReflectUtils.invokeMethod(getSmsManager(slotId), "sendMultipartText", new Class[]{String.class, String.class, List.class, List.class, List.class}, new Object[]{destinationAddress, scAddress, parts, sentIntents, deliveryIntents});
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
    }

    @Override
    public String getSimOperator(int slotId) {
        // Slot 0 reads "gsm.sim.operator.numeric" and slot 1 reads "gsm.sim.operator.numeric2";
        // any other slot starts from null.
        String operator = null;
        if (slotId == 0) {
            operator = SystemProperties.get("gsm.sim.operator.numeric", null);
        } else if (slotId == 1) {
            operator = SystemProperties.get("gsm.sim.operator.numeric2", null);
        }
        // When the property is null or empty, the first five characters of the
        // getPhoneNumberBySlot value are used if it has at least five, so "123456789" gives
        // "12345". A shorter or missing value leaves the operator null or empty, and that is
        // returned as it is.
        if (operator == null || operator.length() == 0) {
            String subscriberId = getPhoneNumberBySlot(slotId);
            if (subscriberId != null && subscriberId.length() >= 5) {
                operator = subscriberId.substring(0, 5);
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + " operator(in subscriberId) = " + operator);
                return operator;
            }
        }
        Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + " operator = " + operator);
        return operator;
    }

    @Override
    public String getOperatorNameBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getNetworkOperator(slotId, getTelephonyManager5(slotId), "getNetworkOperatorDs");
    }

    @Override
    public String getSimSerialBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getLine1Number(slotId, getTelephonyManager5(slotId), "getLine1NumberDs");
    }

    @Override
    public int getSubIdBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getDataState(slotId, getTelephonyManager5(slotId), "getDataStateDs");
    }

    @Override
    public int getSimStateBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getCallState(slotId, getTelephonyManager5(slotId), "getCallStateDs");
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        try {
            // listenDs takes the slot first, then the listener and the event mask, so the
            // arguments are reordered from this method's parameter order.
            ReflectUtils.invokeMethod(getTelephonyManager5(slotId), "listenDs", new Class[]{Integer.TYPE, PhoneStateListener.class, Integer.TYPE}, new Object[]{Integer.valueOf(slotId), listener, Integer.valueOf(events)});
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
    public boolean isSlotActive(int slotId) {
        return MsimMiuiUtilsDelegate.isNetworkRoaming(slotId, getTelephonyManager5(slotId), "isNetworkRoamingDs");
    }

    @Override
    public boolean isSimInserted(int slotId) {
        // Reports the delegate's reading of hasIccCardDs on the slot's manager.
        return MsimMiuiUtilsDelegate.isSimInserted(slotId, getTelephonyManager5(slotId), "hasIccCardDs");
    }

    @Override
    public int getSimIdForCalllog(Context context, int slotId) {
        // Returns 0 when the slot has no SimInfo. Otherwise the slot indexes simIconResIds
        // directly, so it must be in range for that array.
        return SimInfo.getSimInfoBySlot(context, slotId) != null ? this.simIconResIds[slotId] : 0;
    }

    @Override
    public String getDeviceId(int slotId) {
        return MsimMiuiUtilsDelegate.getDeviceId(slotId, getTelephonyManager5(slotId), "getDeviceIdDs");
    }

    @Override
    public String getIccIdBySlot(int slotId) {
        // Tries getPhoneNumberBySlot first and falls back to getSimSerialNumber when that is null
        // or empty. A value made only of whitespace is turned into null, for example "  " gives
        // null.
        Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
        String iccId = getPhoneNumberBySlot(slotId);
        if (iccId == null || iccId.length() == 0) {
            iccId = getSimSerialNumber(slotId);
        }
        if (iccId != null && iccId.trim().length() == 0) {
            return null;
        }
        return iccId;
    }

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Writes three extras. "simnum" gets the pair 1, 2, while "simSlot" and "simId" get 0, 1;
        // putSlotExtra decides which value of each pair goes with slotId. The "simnum" key is used
        // here even when simKey is "sim_id".
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simnum", 1, 2);
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simSlot", 0, 1);
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simId", 0, 1);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        // Call-log ids for the first and second slot: 0 and 1 on G7106, 1 and 2 on other models.
        int secondSimId = 1;
        int firstSimId;

        if(DualSimModels.isModelG7106()) {
            firstSimId = 0;
        } else {
            firstSimId = 1;
            secondSimId = 2;
        }
        int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, calllogSimId, firstSimId, secondSimId);
        // A matched slot is resolved through the SimInfo for its ICCID. The result is -1 when that
        // SimInfo is missing, and -1 also comes back unchanged when no slot matched.
        if (slotId != -1) {
            SimInfo siminfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
            if (siminfo == null) {
                return -1;
            }
            return (int) siminfo.simId;
        }
        return slotId;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // Reads the "simSlot" extra, the same key that putCallIntentExtra writes.
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "simSlot");
    }

    @Override
    public int getDataConnectionState(ConnectivityManager connectivityManager, int slotId) {
        Integer result = null;
        // The first argument 0 is ConnectivityManager.TYPE_MOBILE. The feature name is chosen per
        // slot by getFeatureName.
        Object[] args = new Object[]{Integer.valueOf(0), getFeatureName(slotId)};
        try {
            // Calls startUsingNetworkFeature and returns its int result after logging it.
            result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "startUsingNetworkFeature", new Class[]{Integer.TYPE, String.class}, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = " + args[1] + " result = " + result.intValue());
        return result.intValue();
    }

    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connectivityManager, int slotId) {
        Integer result = null;
        Object[] args = new Object[]{Integer.valueOf(0), getFeatureName(slotId)};
        try {
            // Calls stopUsingNetworkFeature with the same per-slot feature that
            // getDataConnectionState passes to the start call.
            result = (Integer) ReflectUtils.invokeMethod(connectivityManager, "stopUsingNetworkFeature", new Class[]{Integer.TYPE, String.class}, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = " + args[1] + " result = " + result.intValue());
        return result.intValue();
    }

    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connectivityManager, int enabled, int slotId) {
        Boolean result = null;
        // requestRouteToHost receives the value of getSlotForSubId(slotId) as its first argument
        // and enabled as its second. Example: slot 1 sends 38 and enabled.
        Object[] args = new Object[]{Integer.valueOf(getSlotForSubId(slotId)), Integer.valueOf(enabled)};
        try {
            result = (Boolean) ReflectUtils.invokeMethod(connectivityManager, "requestRouteToHost", new Class[]{Integer.TYPE, Integer.TYPE}, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The value logged as hostAddress is args[1], which is the enabled argument.
        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId + " hostAddress = " + args[1] + " result = " + result.booleanValue());
        return result.booleanValue();
    }

    @Override
    public int getSlotForSubId(int subId) {
        // Returns 38 for subId 1, and 2 for subId 0 and for every other value.
        int networkType = 2;
        if (subId == 0) {
            return 2;
        }
        if (subId == 1) {
            return 38;
        }
        return networkType;
    }

    @Override
    public String getFeatureName(int slotId) {
        // Slot 0 and every out-of-range slot get "enableMMS"; only slot 1 gets
        // "enableMMSSecondary".
        if (slotId == 0) {
            return "enableMMS";
        }
        if (slotId == 1) {
            return "enableMMSSecondary";
        }
        return "enableMMS";
    }

    protected synchronized TelephonyManager getTelephonyManager5(int slotId) {
        // Slot 0 comes from getFirst and slot 1 from getSecondary.
        if (this.telephonyManagers == null) {
            try {
                this.telephonyManagers = new TelephonyManager[2];
                this.telephonyManagers[0] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getFirst", (Object[]) null, (Class[]) null);
                this.telephonyManagers[1] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getSecondary", (Object[]) null, (Class[]) null);
                // Both calls returning the same object is treated as an error, so the two slots
                // are never silently served by one manager.
                if (this.telephonyManagers[0] == this.telephonyManagers[1]) {
                    throw new RuntimeException(new Exception("We want to get different telephony manager instance, but got the same one. It is unexpected!"));
                }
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
        // Out-of-range slots, negative ones included, yield null.
        if (this.telephonyManagers == null || this.telephonyManagers.length <= slotId || slotId < 0) {
            return null;
        }
        return this.telephonyManagers[slotId];
    }

    @Override
    protected synchronized ISms getSmsManager(int slotId) {
        // Slot 0 binds to the "isms" service and slot 1 to "isms2". The generated Stub.asInterface
        // returns null for a null binder, so a service that is not registered leaves a null entry.
        if (this.smsServices == null) {
            try {
                this.smsServices = new ISms[2];
                this.smsServices[0] = ISms.Stub.asInterface(ServiceManager.getService("isms"));
                this.smsServices[1] = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        // A slot of 2 or more yields null. This check does not cover negative slots.
        if (this.smsServices == null || this.smsServices.length <= slotId) {
            return null;
        }
        return this.smsServices[slotId];
    }
}
