/*
 * Base dual-SIM telephony that forwards each per-slot query to one cached MSimTelephonyManager or
 * MSimSmsManager, obtained by reflection. Most getters pass that manager plus a method name to
 * MsimMiuiUtilsDelegate. The rest invoke the method directly through ReflectUtils and wrap any
 * reflection failure in a RuntimeException. Slot numbers pass through sub1Id and sub2Id, which
 * subclasses set in their constructors. toLocalSimId maps those two ids to 0 and 1, and SimInfo
 * links a slot's ICC id to a MIUI sim id.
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

public abstract class MsimTelephonyBase implements DualSimTelephony {

    /**
     * Defaults of 1 and 2 apply only until a subclass constructor overwrites them; toLocalSimId
     * and getMmsFeatureName compare slot ids against these two values.
     */
    protected int sub1Id = 1;
    protected int sub2Id = 2;

    @Override
    public int getColorBySlot(int slotId) {
        // The delegate receives the slot, the shared manager and the method name "getSimState",
        // and its int result is returned as is.
        return MsimMiuiUtilsDelegate.getSimState(slotId, getTelephonyManager(slotId), "getSimState");
    }

    public String getSimSerialNumber(int slotId) {
        return MsimMiuiUtilsDelegate.getSimSerialNumber(slotId, getTelephonyManager(slotId), "getSimSerialNumber");
    }
    @Override
    public String getPhoneNumberBySlot(int slotId) {
        // The result comes from the delegate calling "getSubscriberId", and getSimOperator and
        // getIccIdBySlot both build on it.
        return MsimMiuiUtilsDelegate.getSubscriberId(slotId, getTelephonyManager(slotId), "getSubscriberId");
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int slotId) {
        Object manager = getSmsManager(slotId);
        try {
            // The slot id goes in as a trailing int argument, so the target sendTextMessage must
            // have exactly these six parameter types or a NoSuchMethodException is raised, wrapped
            // as a RuntimeException.
            ReflectUtils.invokeMethod(manager, "sendTextMessage", new Class[] {String.class, String.class,
                    String.class, PendingIntent.class, PendingIntent.class, int.class}, new Object[] {
                    destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId});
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
    public void showMultiSimNotification(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slotId) {
        Object manager = getSmsManager(slotId);
        try {
            // The lists go in typed as ArrayList, so the reflective lookup needs a
            // sendMultipartTextMessage declared with ArrayList parameters plus a trailing int.
            ReflectUtils.invokeMethod(manager, "sendMultipartTextMessage", new Class[] {String.class, String.class,
                    ArrayList.class, ArrayList.class, ArrayList.class, int.class}, new Object[] {
                    destinationAddress, scAddress, parts, sentIntents, deliveryIntents, slotId});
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
        // Only the "subscription" key is written here; MsimIntentTelephony writes different keys.
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "subscription", 0, 1);
    };

    @Override
    public void setDefaultSlot(int slotId) {
    }
    @Override
    public String getSimOperator(int slotId) {
        String operator = MsimMiuiUtilsDelegate.getSimOperator(slotId, getTelephonyManager(slotId), "getSimOperator");
        // If the manager gives null or an empty operator, the code falls back to the first five
        // characters of the subscriber id. For example "12345678" gives "12345". An id shorter
        // than five characters leaves the empty or null value in place.
        if (operator == null || operator.length() == 0) {
            String subscriberId = getPhoneNumberBySlot(slotId);
            if (subscriberId != null && subscriberId.length() >= 5) {
                operator = subscriberId.substring(0, 5);
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + " operator(in subscriberId) = "
                        + operator);
                return operator;
            }
        }
        Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + " operator = " + operator);
        return operator;
    }

    @Override
    public String getOperatorNameBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getNetworkOperator(slotId, getTelephonyManager(slotId), "getNetworkOperator");
    }
    @Override
    public String getSimSerialBySlot(int slotId) {
        // Returns whatever the delegate reads through "getLine1Number" for this slot.
        return MsimMiuiUtilsDelegate.getLine1Number(slotId, getTelephonyManager(slotId), "getLine1Number");
    }

    @Override
    public int getSubIdBySlot(int slotId) {
        int retval;
        try {
            // Calls "getDataState" with no arguments on the shared manager and unboxes the result
            // to int; slotId only picks the manager, which is the same object for every slot.
            retval = (Integer) ReflectUtils.invokeMethod(getTelephonyManager(slotId), "getDataState", null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        return retval;
    }
    @Override
    public int getSimStateBySlot(int slotId) {
        // Forwards to the delegate with the method name "getCallState".
        return MsimMiuiUtilsDelegate.getCallState(slotId, getTelephonyManager(slotId), "getCallState");
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int subId) {
        MsimMiuiUtilsDelegate.listenPhoneState(listener, events, subId, getTelephonyManager(subId), "listen");
    }
    @Override
    public boolean isSlotActive(int slotId) {
        // Forwards to the delegate with "isNetworkRoaming" and returns its boolean.
        return MsimMiuiUtilsDelegate.isNetworkRoaming(slotId, getTelephonyManager(slotId), "isNetworkRoaming");
    }
    @Override
    public String getSubscriberIdBySlot(int slotId) {
        // Callers always get an UnsupportedOperationException here, and the same holds for
        // isSimAvailableForNumber.
        throw new UnsupportedOperationException("unsupported");
    }


    @Override
    public boolean isSimAvailableForNumber(String number, int slotId) {
        throw new UnsupportedOperationException("unsupported");
    };
    @Override
    public boolean isSimInserted(int slotId) {
        // Forwards to the delegate with "hasIccCard".
        return MsimMiuiUtilsDelegate.isSimInserted(slotId, getTelephonyManager(slotId), "hasIccCard");
    }
    @Override
    public int getSimIdForCalllog(Context context, int miuiSlotId) {
        SimInfo simInfo = SimInfo.getSimInfoBySlot(context, miuiSlotId);
        // A SimInfo row must exist for this slot; the icon resource is then taken from
        // simIconResIds at the same index, otherwise 0 is returned.
        return simInfo != null ? simIconResIds[miuiSlotId] : 0;
    }

    @Override
    public String getDeviceId(int slotId) {
        return MsimMiuiUtilsDelegate.getDeviceId(slotId, getTelephonyManager(slotId), "getDeviceId");
    }

    /**
     * Both managers are created lazily, once each, and shared by every slot. If creation throws,
     * the field stays null and the next call tries again.
     */
    private Object telephonyManager = null;
    private Object smsManager = null;

    /**
     * synchronized so concurrent first calls create one instance; slotId does not affect which
     * object is returned.
     */
    protected synchronized Object getTelephonyManager(int slotId) {
        if (null == telephonyManager) {
            try {
                // Calls the static MSimTelephonyManager.getDefault() through reflection with no
                // arguments; if that class is absent on the device, the ClassNotFoundException
                // surfaces as a RuntimeException.
                telephonyManager = ReflectUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault",
                        (Object[])null, (Class<?>[]) null);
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

    protected synchronized Object getSmsManager(int slotId) {
        if (null == smsManager) {
            try {
                // Same lazy pattern as getTelephonyManager, but through
                // MSimSmsManager.getDefault().
                smsManager = ReflectUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault",
                        (Object[])null, (Class<?>[]) null);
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

    @Override
    public String getIccIdBySlot(int slotId) {
        Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
        // The subscriber id from getPhoneNumberBySlot comes first, and the SIM serial number is
        // used only when that is null or empty.
        String iccId = getPhoneNumberBySlot(slotId);
        if (iccId == null || iccId.length() == 0) {
            iccId = getSimSerialNumber(slotId);
        }
        // A value made only of whitespace, such as "  ", becomes null, so callers see either null
        // or a non-blank string.
        if (iccId != null && iccId.trim().length() == 0) {
            iccId = null; // set to null if blank
        }
        return iccId;
    }
    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int localSlotId) {
        // The delegate maps the call-log slot using 0 and 1 as the two slot values. A mapped slot
        // is then turned into a MIUI sim id through its ICC id, and -1 is returned when no SimInfo
        // matches.
        int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, localSlotId, 0, 1);
        if (slotId != -1) {
            String iccid = getIccIdBySlot(slotId);
            SimInfo info = SimInfo.getSimInfoByIccId(context, iccid);
            slotId = info == null ? -1 : (int) info.simId;
        }
        return slotId;
    }

    /**
     * With the base ids 1 and 2, 1 maps to 0 and 2 maps to 1. Any other value, including 0, gives
     * -1.
     */
    public int toLocalSimId(int miuiSlotId) {
        if (miuiSlotId == sub1Id) {
            return 0;
        } else if (miuiSlotId == sub2Id) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getSlotForContext(Context context, int miuiSlotId) {
        // SimInfo gives -1 when the MIUI sim id has no inserted card, and that value is returned
        // without mapping.
        int targetLocalSmsSimId = SimInfo.getSlotIdBySimId(context, miuiSlotId);
        if (targetLocalSmsSimId == -1) {
            Log.d("MsimMiuiUtils", "The sim card is not be inserted ,miuiSimId = " + miuiSlotId);
            return -1;
        }
        // The slot from SimInfo is mapped through toLocalSimId, so it must equal sub1Id or sub2Id,
        // or the result is -1.
        int localSmsSimId = toLocalSimId(targetLocalSmsSimId);
        Log.d("MsimMiuiUtils", "getLocalSmsSimIdByMiuiSimId: miuiSimId = " + miuiSlotId + " localSmsSimId = "
                + localSmsSimId);
        return localSmsSimId;
    }

    @Override
    public int getSimSlotForContext(Context context, int localSlotId) {
        // toLocalSimId(sub1Id) is 0 and toLocalSimId(sub2Id) is 1 as long as the two ids differ,
        // so the delegate sees the pair 0, 1.
        int slotId = MsimMiuiUtilsDelegate.getSlotIdBySmsSimId(localSlotId, toLocalSimId(sub1Id), toLocalSimId(sub2Id));
        if (slotId != -1) {
            String iccid = getIccIdBySlot(slotId);
            SimInfo info = SimInfo.getSimInfoByIccId(context, iccid);
            slotId = info == null ? -1 : (int) info.simId;
        }
        return slotId;
    }
    @Override
    public int getSlotFromIntent(Intent intent) {
        // Reads the slot from the intent's "subscription" extra, the key putCallIntentExtra
        // writes.
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "subscription");
    }

    @Override
    public int getDataConnectionState(ConnectivityManager connMgr, int slotId) {
        String feature = getMmsFeatureName(slotId);
        // result starts at 0 and is passed as the first int argument, so startUsingNetworkFeature
        // receives network type 0 together with the MMS feature name. The call's return value then
        // replaces result.
        int result = 0;
        try {
            result = (Integer) ReflectUtils.invokeMethod(connMgr, "startUsingNetworkFeature", new Class[] {int.class,
                    String.class}, new Object[] {result, feature});
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = " + feature
                + " result = " + result);
        return result;
    }

    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connMgr, int slotId) {
        String feature = getMmsFeatureName(slotId);
        // As in getDataConnectionState, 0 is passed as the network type and the return value of
        // stopUsingNetworkFeature becomes the result.
        int result = 0;
        try {
            result = (Integer) ReflectUtils.invokeMethod(connMgr, "stopUsingNetworkFeature", new Class[] {int.class,
                    String.class}, new Object[] {result, feature});
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = " + feature
                + " result = " + result);
        return result;
    }

    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connMgr, int hostAddress, int slotId) {
        // The int handed to requestRouteToHost as its network type comes from getSlotForSubId,
        // which reads the delegate's "getNetworkType" for this slot.
        int networkType = getSlotForSubId(slotId);
        boolean result = true;
        try {
            result = (Boolean) ReflectUtils.invokeMethod(connMgr, "requestRouteToHost", new Class[] {int.class,
                    int.class}, new Object[] {networkType, hostAddress});
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId + " hostAddress = " + hostAddress + " result = "
                + result);
        return result;
    }

    @Override
    public int getSlotForSubId(int slotId) {
        return MsimMiuiUtilsDelegate.getNetworkType(slotId, getTelephonyManager(slotId), "getNetworkType");
    }

    public String getMmsFeatureName(int slotId) {
        // Both paths yield "enableMMS", so the base returns it for every slot; MsimTelephonyImpl
        // overrides this to vary the name per slot.
        String feature = "enableMMS";
        if (slotId == sub1Id || slotId == sub2Id) {
            feature = "enableMMS";
        }
        return feature;
    }

    @Override
    public boolean isSlotRadioOn(int slotId) {
        // Unlike the other forwards, this passes the manager and method name first and slotId
        // last; the delegate's boolean from "setPreferredDataSubscription" is returned.
        return MsimMiuiUtilsDelegate.setPreferredDataSubscription(getTelephonyManager(slotId), "setPreferredDataSubscription", slotId);
    }

    @Override
    public int getSignalLevelBySlot(int slotId) {
        // Passes the manager, "getPreferredDataSubscription" and the slot to the delegate and
        // returns its int.
        return MsimMiuiUtilsDelegate.getPreferredDataSubscription(getTelephonyManager(slotId), "getPreferredDataSubscription", slotId);
    }


}
