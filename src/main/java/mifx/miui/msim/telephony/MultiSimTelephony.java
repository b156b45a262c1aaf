/*
 * Answers per-slot telephony queries by invoking TelephonyManager methods through reflection on
 * the manager for the requested slot. Slot 0 uses the default telephony service and slot 1 the
 * "phone2" service, while SMS goes through ISms binders named "isms" and "isms2". Both pairs are
 * looked up lazily on first use and cached for the instance. Every reflective call wraps
 * reflection errors in a RuntimeException, and most log their result under the MsimMiuiUtils tag.
 * Operator lookup and ICC id lookup build on the subscriber id and SIM serial queries as
 * fallbacks.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

/**
 * 同时打开两路sim卡的sdk实现
 * @see MsimCompatAdapter
 */
public abstract class MultiSimTelephony extends MsimCompatAdapter {

    /**
     * Index 0 holds the default telephony service and index 1 the "phone2" service; filled by
     * getTelephonyManager4 on first use.
     */
    private TelephonyManager[] telephonyManagers = null;
    /**
     * Index 0 wraps the "isms" binder and index 1 the "isms2" binder; filled by getSmsManager on
     * first use.
     */
    private ISms[] smsServices = null;
    
    /* getSimState --- START */
    @Override
    public int getColorBySlot(int slotId) {
        // Returns the slot's SIM state as reported by getSimState on that slot's TelephonyManager;
        // reflection errors are rethrown as RuntimeException.
        TelephonyManager tm = getTelephonyManager4(slotId);
        int state;
        try {
            state = (Integer)ReflectUtils.invokeMethod(tm, 
                    "getSimState", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getSimState: slotId = " + slotId + " state = " + state);
        return state;
    }
    /* getSimState --- END */
    
    /* getSimSerialNumber --- START */
    @Override
    public String getSimSerialNumber(int slotId) {
        // Returns the SIM serial number from the slot's manager; getIccIdBySlot uses it when no
        // subscriber id is available.
        TelephonyManager tm = getTelephonyManager4(slotId);
        String snumber;
        try {
            snumber = (String)ReflectUtils.invokeMethod(tm, 
                    "getSimSerialNumber", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getSimSerialNumber: slotId = " + slotId + " snumber = " + snumber);
        return snumber;
    }
    /* getSimSerialNumber --- END */
    
    /* getSubscriberId --- START */
    @Override
    public String getPhoneNumberBySlot(int slotId) {
        // Returns the subscriber id from getSubscriberId; getSimOperator and getIccIdBySlot both
        // read it as a fallback source.
        TelephonyManager tm = getTelephonyManager4(slotId);
        String subscriberId;
        try {
            subscriberId = (String)ReflectUtils.invokeMethod(tm, 
                    "getSubscriberId", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getSubscriberId: slotId = " + slotId + 
                " subscriberId = " + subscriberId);
        return subscriberId;
    }
    /* getSubscriberId --- END */
    
    /* sendTextMessage --- START */
    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, 
            int slotId) {
        // Sends one text message on the given slot. A null or empty address or body is rejected
        // before any service lookup, so no binder call is made for it.
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        }
        
        // The binder is chosen by slot index. The five parameter types passed here must match a
        // sendText method on that binder for the call to go through, and any failure surfaces as a
        // RuntimeException.
        ISms iccISms = getSmsManager(slotId);
        try {
            ReflectUtils.invokeMethod(iccISms, "sendText", 
                    new Class[] {String.class, String.class, String.class,
                            PendingIntent.class, PendingIntent.class},
                    new Object[] {destinationAddress, scAddress, text,
                            sentIntent, deliveryIntent});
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
    
     
    /**
     * Sends a message that is already split into parts. The address must be non-empty and parts
     * non-null with at least one element. A one-part message is routed through
     * showSimNotification, and longer ones go to sendMultipartText with the intent lists passed as
     * given, possibly null.
     */
    @Override
    public void showMultiSimNotification(String destinationAddress, String scAddress, 
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, 
            ArrayList<PendingIntent> deliveryIntents, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }
        if (parts == null || parts.size() <  1) {
            throw new IllegalArgumentException("Invalid message body");
        }
  
        // Only the first intent of each list is used for a one-part message, and a null or empty
        // list yields a null intent: two sent intents and a null delivery list pass
        // sentIntents.get(0) and null.
        if (parts.size() == 1) {
            // a single part is sent as a plain text message
            PendingIntent sentIntent = sentIntents != null && sentIntents.size() > 0 
                    ? sentIntents.get(0) : null;
            PendingIntent deliveryIntent = deliveryIntents != null && deliveryIntents.size() > 0 
                    ? deliveryIntents.get(0) : null;
            showSimNotification(destinationAddress, scAddress, parts.get(0),
                    sentIntent, deliveryIntent, slotId);
        } else {
            // The whole lists go to sendMultipartText, so their sizes are not compared with the
            // number of parts here.
            ISms iccISms = getSmsManager(slotId);
            try {
                ReflectUtils.invokeMethod(iccISms, "sendMultipartText", 
                        new Class[] {String.class, String.class, List.class, List.class,
                                List.class},
                        new Object[] {destinationAddress, scAddress, parts, sentIntents, 
                                deliveryIntents});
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

    /**
     * Returns the SIM operator code for the slot. When getSimOperator yields null or empty, the
     * first five characters of the subscriber id are used instead, so "123450000000000" gives
     * "12345". If the subscriber id is null or shorter than five characters, the original null or
     * empty value is returned.
     */
    @Override
    public String getSimOperator(int slotId) {
        TelephonyManager tm = getTelephonyManager4(slotId);
        String operator;
        try {
            operator = (String)ReflectUtils.invokeMethod(tm, 
                    "getSimOperator", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (null == operator || operator.length() == 0) {
            String iccid = getPhoneNumberBySlot(slotId);
            if (iccid != null && iccid.length() >= 5) {
                operator = iccid.substring(0, 5);//前五位
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + 
                        " operator(in subscriberId) = " + operator);
                return operator;
            }
        } 
        Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + 
                " operator = " + operator);
        return operator;
    }
    
    /* getNetworkOperator --- START */
    @Override
    public String getOperatorNameBySlot(int slotId) {
        // Returns the registered network's operator code from getNetworkOperator; unlike
        // getSimOperator, there is no fallback.
        TelephonyManager tm = getTelephonyManager4(slotId);
        String operator;
        try {
            operator = (String)ReflectUtils.invokeMethod(tm, 
                    "getNetworkOperator", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getNetworkOperator: slotId = " + slotId + 
                " operator = " + operator);
        return operator;
    }   
    /* getNetworkOperator --- END */

    /* get line1 number */
    @Override
    public String getSimSerialBySlot(int slotId) {
        TelephonyManager tm = getTelephonyManager4(slotId);
        String line1number;
        try {
            line1number = (String)ReflectUtils.invokeMethod(tm, 
                    "getLine1Number", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getLine1Number: slotId = " + slotId + 
                " line1number = " + line1number);
        return line1number;
    }

    
    /* get data state */
    @Override
    public int getSubIdBySlot(int slotId) {
        // Returns the data connection state from getDataState on the slot's manager, as a
        // TelephonyManager DATA_* value.
        TelephonyManager tm = getTelephonyManager4(slotId);
        int dataState;
        try {
            dataState = (Integer)ReflectUtils.invokeMethod(tm, 
                    "getDataState", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getDataState: slotId = " + slotId + 
                " dataState = " + dataState);
        return dataState;
    }
    
    /* get call state */
    @Override
    public int getSimStateBySlot(int slotId) {
        // Returns the call state from getCallState on the slot's manager, as a TelephonyManager
        // CALL_STATE_* value.
        TelephonyManager tm = getTelephonyManager4(slotId);
        int callState;
        try {
            callState = (Integer)ReflectUtils.invokeMethod(tm, 
                    "getCallState", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getCallState: slotId = " + slotId + 
                " callState = " + callState);
        return callState;
    }

    /* PhoneStateListener */
    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        // Registers the listener for the given event mask on this slot's manager only, so watching
        // both SIMs takes one call per slot.
        TelephonyManager tm = getTelephonyManager4(slotId);
        try {
            ReflectUtils.invokeMethod(tm, "listen", 
                    new Class[] {PhoneStateListener.class, int.class},
                    new Object[] {listener, events});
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

    /* isNetworkRoaming */
    @Override
    public boolean isSlotActive(int slotId) {
        // Reports whether the slot's network is roaming, through isNetworkRoaming.
        TelephonyManager tm = getTelephonyManager4(slotId);
        Boolean isRoaming;
        try {
            isRoaming = (Boolean) ReflectUtils.invokeMethod(tm, 
                    "isNetworkRoaming", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "isNetworkRoaming: slotId = " + slotId +
                " isRoaming = " + isRoaming.booleanValue());
        return isRoaming;
    }

    /* hasIccCard */
    @Override
    public boolean isSimInserted(int slotId) {
        // Reports whether the slot holds a card, through hasIccCard on that slot's manager.
        TelephonyManager tm = getTelephonyManager4(slotId);
        Boolean hasIccCard;
        try {
            hasIccCard = (Boolean) ReflectUtils.invokeMethod(tm,
                    "hasIccCard", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "isSimInserted: slotId = " + slotId +
                " hasIccCard = " + hasIccCard.booleanValue());
        return hasIccCard;
    }

    /**
     * Returns an icon resource id for the slot: the simIconResIds entry when SimInfo finds a
     * record for the slot, otherwise 0. Whenever a record exists, slotId must be a valid index
     * into simIconResIds.
     */
    @Override
    public int getSimIdForCalllog(Context context, int slotId) {
        Object simInfo = SimInfo.getSimInfoBySlot(context, slotId);
        int iconRes = 0;
        if (null != simInfo) {
            iconRes = simIconResIds[slotId];
        }
        return iconRes;
    }

    /**
     * Returns the device id reported by the slot's manager through getDeviceId.
     */
    @Override
    public String getDeviceId(int slotId) {
        TelephonyManager tm = getTelephonyManager4(slotId);
        String deviceId;
        try {
            deviceId = (String)ReflectUtils.invokeMethod(tm, 
                    "getDeviceId", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "getDeviceId: slotId = " + slotId + 
                " deviceId = " + deviceId);
        return deviceId;
    }
    
    /**
     * Derives an ICC id from the subscriber id first, then from the SIM serial number when the
     * subscriber id is null or empty. A blank result becomes null, so an empty subscriber id
     * followed by an empty serial returns null.
     */
    @Override
    public String getIccIdBySlot(int slotId) {
        Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
        String iccid = getPhoneNumberBySlot(slotId);
        if (iccid == null || iccid.length() == 0) {
            iccid = getSimSerialNumber(slotId);
        }
        if (iccid != null && iccid.trim().length() == 0) {
            iccid = null;
        }
        return iccid;
    }
    
    /**
     * Builds both managers on the first call under the instance lock, then returns the one for
     * slotId, or null for any slotId outside 0 to 1.
     */
    protected synchronized TelephonyManager getTelephonyManager4(int slotId) {
        if (null == telephonyManagers) {
            try {
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager) AppContext
                        .getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                // The second SIM's manager comes from the system service registered as "phone2",
                // and the cast requires that object to be a TelephonyManager.
                telephonyManagers[1] = (TelephonyManager) AppContext
                        .getAppContext().getSystemService("phone2");

            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        return telephonyManagers != null && telephonyManagers.length > slotId
                                && slotId >= 0 ? telephonyManagers[slotId] : null; 
    }

    /**
     * Wraps the two ISms binders on the first call under the instance lock, then returns the one
     * at slotId, or null when slotId is 2 or more.
     */
    @Override
    protected synchronized ISms getSmsManager(int slotId) {
        if (null == smsServices) {
            try {
                smsServices = new ISms[2];
                smsServices[0] = ISms.Stub.asInterface(ServiceManager
                        .getService("isms"));
                // The second SIM's SMS binder, looked up by the service name "isms2".
                smsServices[1] = ISms.Stub.asInterface(ServiceManager
                        .getService("isms2"));
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        return smsServices != null && smsServices.length > slotId ? smsServices[slotId] : null;
    }
}
