/*
 * Abstract base implementing DualSimTelephony by calling methods of the platform's multi-SIM
 * telephony and SMS managers through reflection. Both managers are fetched by their static
 * getDefault and cached by synchronized getters; the slot argument does not select an instance, so
 * every slot shares one object. Most queries hand the manager and a method name to ObjectFactory,
 * while direct reflective calls wrap each reflection failure in RuntimeException. Id translation
 * chains slot, ICC id (subscriber id, else SIM serial), SimInfo record and simId, with -1 meaning
 * unresolved; a subclass can change the numbering by overriding toLocalSmsSimId and the intent
 * extra key.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.DualSimTelephony;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

public abstract class MsimCompatAdapter implements DualSimTelephony {

	/**
	 * Slot numbers compared against in toLocalSmsSimId and getSlotForSubId; a subclass may
	 * reassign them in its constructor.
	 */
	protected int sim1Id = 0;
	protected int sim2Id = 1;

	/**
	 * Cached reflective manager objects, null until the first getter call; only the synchronized
	 * getters assign them.
	 */
	private Object telephonyManager = null;
	private Object smsManager = null;

	@Override
	public int getColorBySlot(int slotId){
		// Returns whatever ObjectFactory.getSimState yields for this slot and the manager's
		// getSimState method.
		return ObjectFactory.getSimState(slotId, getTelephonyManager(slotId), "getSimState");
	}

	public String getSimSerialNumber(int slotId){
        return ObjectFactory.getSimSerialNumber(slotId, getTelephonyManager(slotId), "getSimSerialNumber");
    }

    @Override
    public String getPhoneNumberBySlot(int slotId){
         return ObjectFactory.getSubscriberId(slotId, getTelephonyManager(slotId), "getSubscriberId");
    }

    @Override
    public void showSimNotification(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId){
        Object smsm = getSmsManager(slotId);

        // The six types must match the manager's sendTextMessage signature exactly or the lookup
        // throws NoSuchMethodException, rethrown unchecked; slotId is boxed into args and matched
        // against int.class.
        Class[] parameterTypes = {String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class};
        Object[] args = {destAddr, scAddr, text, sentIntent, deliveryIntent, slotId};
        String methodName = "sendTextMessage";
        try {
            ReflectUtils.invokeMethod(smsm, methodName, parameterTypes, args);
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
    public void showMultiSimNotification(String destAddr, String scAddr, ArrayList<String> text, ArrayList<PendingIntent> sentIntent, ArrayList<PendingIntent> deliveryIntent, int slotId) {
        Object smsm = getSmsManager(slotId);
        // The list arguments are matched as ArrayList, so the target method must declare ArrayList
        // parameters for the lookup to succeed.
        Class[] parameterTypes = {String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class};
        Object[] args = {destAddr, scAddr, text, sentIntent, deliveryIntent, slotId};
        String methodName = "sendMultipartTextMessage";
        try {
            ReflectUtils.invokeMethod(smsm, methodName, parameterTypes, args);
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
    public void setDefaultSlot(int slotId){
        
    }

    @Override
    public String getSimOperator(int slotId) {
        String operator = ObjectFactory.getSimOperator(slotId, getTelephonyManager(slotId), "getSimOperator");
        // When the operator is null or empty, the first five characters of getPhoneNumberBySlot's
        // value are used instead, e.g. 123456789012345 gives 12345; a value shorter than five
        // leaves the null or empty operator to be returned.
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
        return ObjectFactory.getNetworkOperator(slotId, getTelephonyManager(slotId), "getNetworkOperator");
    }

    @Override
    public String getSimSerialBySlot(int slotId) {
        return ObjectFactory.getLine1Number(slotId, getTelephonyManager(slotId), "getLine1Number");
    }

    @Override
    public int getSubIdBySlot(int slotId) {
        Object telephonyManager = getTelephonyManager(slotId);
        Class<?>[] typeOfslotId = new Class[1];
        typeOfslotId[0] = Integer.TYPE;
        Object[] valueOfslotId = new Object[1];
        valueOfslotId[0] = slotId;
        int simState = 0;
        try {
            // Invokes getDataState with no arguments on the shared manager and returns its Integer
            // result unboxed.
            simState = (Integer) ReflectUtils.invokeMethod(telephonyManager, "getDataState", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return simState;
    }

    @Override
    public int getSimStateBySlot(int slotId) {
        return ObjectFactory.getCallState(slotId, getTelephonyManager(slotId), "getCallState");
    }

    @Override
    public void listenPhoneState(PhoneStateListener mListener, int events, int slotId) {
        Object telephonyManager = getTelephonyManager(slotId);
        Class[] parameterTypes = {PhoneStateListener.class, int.class};
        // Only the listener and event mask are passed; slotId just fetches the manager, which is
        // the same object for every slot.
        Object[] args = {mListener, events};
        String methodName = "listen";
        try {
            ReflectUtils.invokeMethod(telephonyManager, methodName, parameterTypes, args);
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
        // Returns what ObjectFactory yields for the manager's isNetworkRoaming method.
        return ObjectFactory.isNetworkRoaming(slotId, getTelephonyManager(slotId), "isNetworkRoaming");
    }

    @Override
    public String getSubscriberIdBySlot(int slotId) {
        // Fixed results here: null for every slot, and false for every number and slot below.
        return null;
    }

    @Override
    public boolean isSimAvailableForNumber(String number, int slotId) {
        return false;
    }

    @Override
    public boolean isSimInserted(int slotId) {
        return ObjectFactory.isSimInserted(slotId, getTelephonyManager(slotId), "hasIccCard");
    }

    @Override
    public int getSimIdForCalllog(Context context, int miuiSimId) {
        SimInfo info = SimInfo.getSimInfo(context, miuiSimId);
        // SimInfo only gates the result: an unknown miuiSimId gives 0, while a known one indexes
        // simIconResIds and must be in range or an ArrayIndexOutOfBoundsException follows.
        return info != null ? simIconResIds[miuiSimId] : 0;
    }

    @Override
    public String getDeviceId(int slotId) {
        return ObjectFactory.getDeviceId(slotId, getTelephonyManager(slotId), "getDeviceId");
    }

    @Override
    public String getIccIdBySlot(int i) {
        Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + i);
        // The subscriber id from getPhoneNumberBySlot serves as the ICC key, with the SIM serial
        // as fallback when it is null or empty.
        String subscriberId = getPhoneNumberBySlot(i);
        if (subscriberId == null || subscriberId.length() == 0) {
            subscriberId = getSimSerialNumber(i);
        }
        // Null, empty and whitespace-only values all end as null, e.g. an empty fallback trims to
        // length 0 and gives null; any other string is returned untrimmed.
        return (subscriberId == null || subscriberId.trim().length() != 0) ? subscriberId : null;
    }

    @Override
    public void putCallIntentExtra(Intent i, int miuiSimId) {
        // The base numbering uses the subscription extra with slot values 0 and 1;
        // DualSlotSmsAdapter overrides this with its own key.
        ObjectFactory.putSlotExtra(i, miuiSimId, "subscription", 0, 1);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        int slotId;
        // The 0 and 1 are the call-log ids of the two slots; a slot found is turned into a SimInfo
        // simId through its ICC id, and -1 passes straight through.
        int localSmsSimId = ObjectFactory.getSlotIdByCalllogSimId(context, calllogSimId, 0, 1);
        if (localSmsSimId != -1) {
            SimInfo info = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(localSmsSimId));
            slotId = info == null ? -1 : (int) info.simId;
        } else {
            slotId = localSmsSimId;
        }
        return slotId;
    }

    public int toLocalSmsSimId(int simid){
        // With the default sim1Id 0 and sim2Id 1, this maps 0 to 0 and 1 to 1 and anything else to
        // -1.
        return simid == sim1Id ? 0 : simid == sim2Id ? 1 : -1; 
    }

    @Override
    public int getSimSlotForContext(Context context, int localSmsSimId) {
        // Passes the SMS ids of both slots so ObjectFactory can match localSmsSimId against them;
        // a -1 result skips the SimInfo lookup.
        int transferredLocalSmsSimId = ObjectFactory.getSlotIdBySmsSimId(localSmsSimId, toLocalSmsSimId(sim1Id), toLocalSmsSimId(sim2Id));
        if (transferredLocalSmsSimId != -1) {
            SimInfo info = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(transferredLocalSmsSimId));
            transferredLocalSmsSimId = info == null ? -1 : (int) info.simId;
        }
        return transferredLocalSmsSimId;
    }

    @Override
    public int getSlotForContext(Context context, int miuiSimId) {
        // A -1 slot from SimInfo means no inserted card and is returned without translation;
        // otherwise the slot becomes its SMS id.
        int slot = SimInfo.getSlotIdBySimId(context, miuiSimId);
        if (slot == -1) {
            Log.d("MsimMiuiUtils", "The sim card is not be inserted ,miuiSimId = " + miuiSimId);
            return slot;
        } else {
            int localSmsSimId = toLocalSmsSimId(slot);
            Log.d("MsimMiuiUtils", "getLocalSmsSimIdByMiuiSimId: miuiSimId = " + miuiSimId + " localSmsSimId = " + localSmsSimId);
            return localSmsSimId;
        }
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // Reads the slot from the intent's subscription extra through ObjectFactory.
        return ObjectFactory.getSmsSlotIdByIntent(intent, "subscription");
    }

    @Override
    public int getDataConnectionState(ConnectivityManager connMgr, int slotId) {
        int result = -1;
        Class[] parameterTypes = {int.class, String.class};
        String feature = getFeatureName(slotId);
        // Calls startUsingNetworkFeature(0, feature) reflectively, with 0 as the network type
        // argument and the feature from getFeatureName.
        Object[] args = {0, feature};

        String methodName = "startUsingNetworkFeature";
        try {
            // The Integer returned always replaces the initial -1, since every reflection failure
            // is rethrown.
            result = (Integer) ReflectUtils.invokeMethod(connMgr, methodName, parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = " + feature + " result = " + result);
        return result;
    }

    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connMgr, int slotId) {
        int result = -1;

        Class[] parameterTypes = {int.class, String.class};
        String feature = getFeatureName(slotId);
        // Same arguments as the start call, sent to stopUsingNetworkFeature.
        Object[] args = {0, feature};

        String methodName = "stopUsingNetworkFeature";
        try {
            result = (Integer) ReflectUtils.invokeMethod(connMgr, methodName, parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = " + feature + " result = " + result);
        return result;
    }

    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connMgr, int enabled, int subId) {
        boolean result = false;

        Class[] parameterTypes = {int.class, int.class};
        // subId is mapped through getSlotForSubId and passed with enabled as the two int arguments
        // of requestRouteToHost; its Boolean result is returned.
        int slot = getSlotForSubId(subId);
        Object[] args = {slot, enabled};

        String methodName = "requestRouteToHost";
        try {
            result = (Boolean) ReflectUtils.invokeMethod(connMgr, methodName, parameterTypes, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + subId + " hostAddress = " + enabled + " result = " + result);
        return result;
    }

    @Override
    public int getSlotForSubId(int subId) {
        // Each branch yields 2, so every subId maps to 2.
        return subId == sim1Id ? 2 : subId == sim2Id ? 2 : 2;
    }

    public String getFeatureName(int slotId) {
        // Every slot gets the enableMMS feature name.
        return slotId == 0 ? "enableMMS" : slotId == 1 ? "enableMMS" : "enableMMS";
    }

    @Override
    public boolean isSlotRadioOn(int slotId) {
        // Radio-state and signal queries both throw on every call.
        throw new UnsupportedOperationException("support waitting");
    }

    @Override
    public int getSignalLevelBySlot(int slotId) {
        throw new UnsupportedOperationException("support waitting");
    }

    /**
     * The first call makes one MSimTelephonyManager.getDefault call per adapter instance, and
     * later calls reuse that object whatever the slotId; a missing class or method surfaces as
     * RuntimeException on that first use.
     */
    protected synchronized Object getTelephonyManager(int slotId){
        if(telephonyManager == null){
            try {
                telephonyManager = ReflectUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", (Object[])null, (Class[]) null);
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

        return telephonyManager;
    }

    protected synchronized Object getSmsManager(int slotId){
        if(smsManager == null){
            try {
                // Same lazy, synchronized fetch for MSimSmsManager, shared by both SMS send
                // methods.
                smsManager = ReflectUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", (Object[])null, (Class[]) null);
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
        return smsManager;
    }
}
