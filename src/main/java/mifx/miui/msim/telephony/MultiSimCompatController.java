/*
 * Sends SMS, tags call intents and makes per-slot data requests on dual-SIM devices by calling
 * hidden platform APIs through reflection: ISms binders, MultiSimTelephonyManager and
 * ConnectivityManager methods. Text sends first try the signature that takes the calling package
 * name. When NoSuchMethodException reports that it is missing, they retry with the shorter
 * signature; other reflective failures become RuntimeException. Per-slot ISms services and
 * telephony managers are fetched once and cached in two-element arrays. The network type and
 * feature name passed to ConnectivityManager depend on DualSimModels.isDualSimModelEnabled() and
 * are built from getSlotForSubId, getFeatureName and offsetForSlot.
 */
package mifx.miui.msim.telephony;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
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

public class MultiSimCompatController extends MultiSimTelephony {
    
    private static MultiSimCompatController instance = null;
    
    /**
     * Filled lazily by getTelephonyManager4 and indexed by slot.
     */
    private TelephonyManager[] telephonyManagers = null;
    
    /**
     * Filled lazily by getSmsManager from the "isms" and "isms2" services and indexed by slot.
     */
    private ISms[] smsServices = null;
    
    // Extra key for the SIM; "sim_id" on some models
    public static String simExtraKey = "simnum";
    
    static {
        // Runs once when the class loads, so the key is fixed for the process: G9009D and G9009W
        // use "sim_id", and every other model keeps "simnum".
        if (DualSimModels.isModelG9009D() || DualSimModels.isModelG9009W()) {
            simExtraKey = "sim_id";
        }
    }
    
    /**
     * Sets the inherited slot ids and the static firstSlot and secondSlot to 0 and 1. Because the
     * delegate fields are static, building this singleton overwrites whatever another controller
     * stored there.
     */
    private MultiSimCompatController() {
        sim1Id = 0;
        sim2Id = 1;
        // Init the fields in MsimMiuiUtilsDelegate
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }
    
    /**
     * Synchronized lazy singleton, so the private constructor runs at most once.
     */
    public static synchronized MultiSimCompatController getInstance() {
        if (instance == null) {
            instance = new MultiSimCompatController();
        }
        
        return instance;
    }
    
    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#showSimNotification(java.lang.String, java.lang.String, java.lang.String, android.app.PendingIntent, android.app.PendingIntent, int)
     */
    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        // Null or empty addresses and bodies are rejected before any binder lookup.
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        }
        
        // The slot's ISms may be null when that service is not registered, since asInterface
        // yields null for a null binder.
        ISms smsManager = getSmsManager(slotId);
        Class<?>[] parameterTypes = new Class<?>[] {String.class, String.class, String.class, String.class,
                PendingIntent.class, PendingIntent.class};
        // The first attempt uses the six-argument sendText, whose first argument is the caller's
        // package name from ActivityThread.currentPackageName().
        Object[] args = new Object[] {ActivityThread.currentPackageName(), destinationAddress, scAddress, text, sentIntent,
                deliveryIntent};
        try {
            ReflectUtils.invokeMethod(smsManager, "sendText", parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            // Only a missing method leads to the fallback; an InvocationTargetException from an
            // existing method is not retried.
            Log.v("MsimMiuiUtils", "no such method : sendText(packageName, destinationAddress, scAddress...) . We call alternative method");
            sendTextFallback(destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        
    }
    
    /**
     * Makes the same checks as showSimNotification and then invokes the five-argument sendText
     * without the package name. Here a missing method is fatal, so when neither signature exists
     * the caller gets a RuntimeException.
     */
    private void sendTextFallback(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        }
        
        ISms smsManager = getSmsManager(slotId);
        Class<?>[] parameterTypes = new Class<?>[] {String.class, String.class, String.class,
                PendingIntent.class, PendingIntent.class};
        Object[] args = new Object[] {destinationAddress, scAddress, text, sentIntent,
                deliveryIntent};
        try {
            ReflectUtils.invokeMethod(smsManager, "sendText", parameterTypes, args);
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

    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#showMultiSimNotification(java.lang.String, java.lang.String, java.util.ArrayList, java.util.ArrayList, java.util.ArrayList, int)
     */
    @Override
    public void showMultiSimNotification(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        // A null or empty parts list is rejected, while the sent and delivery lists may be null.
        if (parts == null || parts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        }

        // A single part goes through showSimNotification with the first sent and delivery intent
        // when present and null otherwise; for example, parts=["hi"] with sentIntents=null sends
        // "hi" with no sent callback.
        if (parts.size() == 1) {
            PendingIntent sentIntent = sentIntents != null && sentIntents.size() > 0 ? sentIntents
                    .get(0) : null;
            PendingIntent deliveryIntent = deliveryIntents != null && deliveryIntents.size() > 0 ? deliveryIntents
                    .get(0) : null;
            showSimNotification(destinationAddress, scAddress, parts.get(0), sentIntent,
                    deliveryIntent, slotId);
        } else {
            ISms smsManager = getSmsManager(slotId);
            Class<?>[] parameterTypes = new Class<?>[] {String.class, String.class, String.class,
                    List.class, List.class, List.class};
            // The lists are passed as they are, so each intent stays in its part's position; their
            // lengths are not checked against parts.
            Object[] args = new Object[] {ActivityThread.currentPackageName(), destinationAddress, scAddress, parts,
                    sentIntents, deliveryIntents};
            try {
                ReflectUtils.invokeMethod(smsManager, "sendMultipartText", parameterTypes, args);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                Log.v("MsimMiuiUtils", "no such method : sendMultipartText(packageName, destinationAddress, scAddress...) . We call alternative method");
                // Falls back to the five-argument sendMultipartText without the package name.
                sendMultipartTextFallback(destinationAddress, scAddress, parts, sentIntents, deliveryIntents, slotId);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Reached from showMultiSimNotification only with two or more parts; a missing five-argument
     * method ends in a RuntimeException.
     */
    private void sendMultipartTextFallback(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        if (parts == null || parts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        }

        if (parts.size() == 1) {
            PendingIntent sentIntent = sentIntents != null && sentIntents.size() > 0 ? sentIntents
                    .get(0) : null;
            PendingIntent deliveryIntent = deliveryIntents != null && deliveryIntents.size() > 0 ? deliveryIntents
                    .get(0) : null;
            showSimNotification(destinationAddress, scAddress, parts.get(0), sentIntent,
                    deliveryIntent, slotId);
        } else {
            ISms smsManager = getSmsManager(slotId);
            Class<?>[] parameterTypes = new Class<?>[] {String.class, String.class,
                    List.class, List.class, List.class};
            Object[] args = new Object[] {destinationAddress, scAddress, parts, sentIntents,
                    deliveryIntents};
            try {
                ReflectUtils.invokeMethod(smsManager, "sendMultipartText", parameterTypes, args);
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

    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#putCallIntentExtra(android.content.Intent, int)
     */
    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Writes three extras: "simSlot" and "simId" with 0 and 1 passed to the delegate, and
        // "simnum" with 1 and 2. getSlotFromIntent reads back only "simSlot".
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simSlot", 0, 1);
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simId", 0, 1);
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simnum", 1, 2);
    }
    
    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#getMiuiSimIdByCalllogSimId(android.content.Context, int)
     */
    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int simId) {
    	// Call-log SIM numbers default to 1 and 2, and G9009D and G9008W use 0 and 1; the delegate
    	// matches simId against this pair to find a slot.
    	int num1Id = 1;
        int num2Id = 2;
        
        if (DualSimModels.isModelG9009D() || DualSimModels.isModelG9008W()) {
        	num1Id = 0;
        	num2Id = 1;
        }
        int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, simId, num1Id, num2Id);

        // A -1 from the delegate means no slot matched and is returned unchanged. Otherwise the
        // slot's ICC ID is looked up in SimInfo and its simId is cast to int, or -1 is returned
        // when there is no record.
        if (slotId != -1) {
            SimInfo si = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
            if (si == null) {
                return -1;
            } else {
                return (int) si.simId;
            }
        }
        return slotId;
    }
    
    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#getSlotFromIntent(android.content.Intent)
     */
    @Override
    public int getSlotFromIntent(Intent intent) {
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "simSlot");
    }
    
    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#getDataConnectionState(android.net.ConnectivityManager, int)
     */
    @Override
    public int getDataConnectionState(ConnectivityManager connMgr,
            int slotId) {
        // Builds the (int networkType, String feature) arguments for
        // ConnectivityManager.startUsingNetworkFeature.
        Class<?>[] parameterTypes = new Class<?>[] {int.class, String.class};
        Object[] args = new Object[2];

        // Dual-SIM-enabled models always pass type 0 and tell the slots apart only by feature
        // name. Otherwise slot 1 passes offsetForSlot(0, 1) = 50 and every other slot passes 0.
        if (DualSimModels.isDualSimModelEnabled()) {
            args[0] = 0;
        } else {
            args[0] = slotId == 1 ? offsetForSlot(0, 1) : 0;
        }
        args[1] = getFeatureName(slotId);

        Integer result = 0;
        try {
            result = (Integer)ReflectUtils.invokeMethod(connMgr, "startUsingNetworkFeature",
                    parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        
        // The log line records the type-independent inputs, slot and feature, together with the
        // raw result.
        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId
                + " feature = " + args[1] + " result = " + result.intValue());
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#getNetworkTypeForSlot(android.net.ConnectivityManager, int)
     */
    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connMgr, int slotId) {
        // Uses the same type and feature choice as getDataConnectionState but calls
        // stopUsingNetworkFeature, so a start and a stop for one slot pass matching arguments.
        Class<?>[] parameterTypes = new Class<?>[] {int.class, String.class};
        Object[] args = new Object[2];

        if (DualSimModels.isDualSimModelEnabled()) {
            args[0] = 0;
        } else {
            args[0] = slotId == 1 ? offsetForSlot(0, 1) : 0;
        }
        args[1] = getFeatureName(slotId);
        Integer result = 0;
        try {
            result = (Integer)ReflectUtils.invokeMethod(connMgr, "stopUsingNetworkFeature",
                    parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        
        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId
                + " feature = " + args[1] + " result = " + result.intValue());
        
        return result;
    }

    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#setDataEnabledForSlot(android.net.ConnectivityManager, int, int)
     */
    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connMgr, int hostAddress,
            int slotId) {
        Class<?>[] parameterTypes = new Class<?>[] {int.class, int.class};
        Object[] args = new Object[2];
        // Chooses the network type for requestRouteToHost(int, int). With dual-SIM enabled, slot 0
        // gives 2 and slot 1 gives 26 via getSlotForSubId; otherwise slot 1 gives offsetForSlot(2,
        // 1) = 52 and every other slot gives 2.
        if (DualSimModels.isDualSimModelEnabled()) {
            args[0] = getSlotForSubId(slotId);
        } else {
            args[0] = slotId == 1 ? offsetForSlot(2, 1)
                                  : getSlotForSubId(slotId);
        }
        // hostAddress is passed unchanged as the second int argument.
        args[1] = hostAddress;
        Boolean result = false;
        try {
            result = (Boolean)ReflectUtils.invokeMethod(connMgr, "requestRouteToHost",
                    parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        
        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId
                + " hostAddress = " + args[1] + " result = " + result.booleanValue());
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see mifx.miui.msim.telephony.MultiSimTelephony#getSlotForSubId(int)
     */
    @Override
    public int getSlotForSubId(int slot) {
        // Slot 0 and unknown slots map to 2; slot 1 maps to 26 only when dual-SIM mode is enabled,
        // and to 2 otherwise.
        if (slot == 0) {
            return 2;
        }
        
        if (slot == 1) {
            if (DualSimModels.isDualSimModelEnabled()) {
                return 26;
            } else {
                return 2;
            }
        }
        
        return 2;
    }

    @Override
    public String getFeatureName(int slot) {
        // Slot 1 gets "enableMMS2" only in dual-SIM mode, and every other case uses "enableMMS".
        switch (slot) {
            case 0:
                return "enableMMS";
            case 1:
                if (DualSimModels.isDualSimModelEnabled()) {
                    return "enableMMS2";
                }
                return "enableMMS";
            default:
                return "enableMMS";
        }
    }

    // Shifts the mobile network types by 50 for each card index below 2
    private int offsetForSlot(int type, int slotId) {
        // Listed types with slotId 1 gain 50, so 0 becomes 50 and 2 becomes 52, while unlisted
        // types such as 1 come back unchanged. A negative slotId also passes this test and
        // subtracts; for example, type 2 with slotId -1 gives -48. The callers here only pass 1.
        if (slotId < 2) {
            switch (type) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                case 11:
                case 12:
                    type += slotId * 50;
                    break;
            }
        }
        return type;
    }
    
    @Override
    protected synchronized TelephonyManager getTelephonyManager4(int slotId) {
        // Both managers are fetched together on first use, with
        // MultiSimTelephonyManager.getDefault(0) and getDefault(1).
        if (telephonyManagers == null) {
            try {
                Class<?>[] parameterTypes = new Class<?>[] {int.class};
                // The array is assigned before the lookups. If a lookup throws, the field stays
                // non-null, and later calls return the unset null entries instead of retrying.
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager) ReflectUtils.invokeStaticMethod(
                        "android.telephony.MultiSimTelephonyManager", "getDefault",
                        new Object[] {Integer.valueOf(0)}, parameterTypes);
                telephonyManagers[1] = (TelephonyManager) ReflectUtils.invokeStaticMethod(
                        "android.telephony.MultiSimTelephonyManager", "getDefault",
                        new Object[] {Integer.valueOf(1)}, parameterTypes);
                
                // Identical results are rejected, and that includes both lookups returning null.
                if (telephonyManagers[0] == telephonyManagers[1]) {
                    Exception e = new Exception(
                            "We want to get different telephony manager instance, but got the same one. It is unexpected!");
                    throw new RuntimeException(e);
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
        
        // Out-of-range slotIds, negative ones included, return null rather than throwing.
        if (telephonyManagers != null && telephonyManagers.length > slotId && slotId >= 0) {
            return telephonyManagers[slotId];
        } else {
            return null;
        }
    }
    
    @Override
    protected synchronized ISms getSmsManager(int slotId) {
        // Both binders are looked up once, and a service that is not registered is cached as a
        // null entry.
        if (smsServices == null) {
            try {
                smsServices = new ISms[2];
                smsServices[0] = ISms.Stub.asInterface(ServiceManager.getService("isms"));
                smsServices[1] = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        
        // Only the upper bound is checked, so a negative slotId throws
        // ArrayIndexOutOfBoundsException, and slotIds of 2 or more return null.
        if (smsServices != null && smsServices.length > slotId) {
            return smsServices[slotId];
        } else {
            return null;
        }
    }
}
