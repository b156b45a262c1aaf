/*
 * Adapts a dual-SIM telephony interface to handset code that takes a slot argument. Most queries
 * hand the slot, one shared telephony manager object and a method name string to ObjectFactory,
 * and SMS sends hand it an ISms binder chosen by slot. Ids move between slots, local ids and
 * SimInfo records through toLocalSimId and getIccIdBySlot, which the id lookups call and
 * subclasses may override. MMS network feature and routing calls are made on ConnectivityManager
 * by reflection, and any reflection error is rethrown as RuntimeException. primarySlot and
 * secondarySlot, set by subclass constructors, decide the local id mapping.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.DualSimTelephony;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

/**
 * Wraps the SIM-dependent api into a DualSimTelephony alike class.
 */
public abstract class AbstractSimAdapter implements DualSimTelephony {
    /**
     * Slot indexes that toLocalSimId maps to local ids 1 and 2; getSlotForSubId and
     * getMmsFeatureName also compare against them, and subclass constructors assign them.
     */
    protected int primarySlot = 0;
    protected int secondarySlot = 1;

    /**
     * One telephony manager object, created on first use by getTelephonyManager and shared by
     * every slot.
     */
    private Object telephonyManager = null;
    /**
     * Two ISms binders: index 0 comes from the isms service and index 1 from isms2, both filled on
     * first use by getSmsService.
     */
    private ISms[] smsServices = null;

    @Override
    public int getColorBySlot(int slotId) {
        // Passes the slot, the shared telephony manager and the name getSimStateGemini to
        // ObjectFactory.getSimState and returns its int unchanged.
        return ObjectFactory.getSimState(slotId, getTelephonyManager(slotId),
                "getSimStateGemini");
    }

    public String getSimSerialNumber(int slotId) {
        return ObjectFactory.getSimSerialNumber(slotId, getTelephonyManager(slotId),
                "getSimSerialNumberGemini");
    }

    @Override
    public String getPhoneNumberBySlot(int slotId) {
        return ObjectFactory.getSubscriberId(slotId, getTelephonyManager(slotId),
                "getSubscriberIdGemini");
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        // Sends one text through ObjectFactory.sendTextMessage with the slot's ISms binder; for
        // slot 2 or higher that binder is null.
        ObjectFactory.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
                deliveryIntent, slotId, getSmsService(slotId));
    }

    @Override
    public void showMultiSimNotification(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, int slotId) {
        // Passes the part, sent and delivery lists straight to
        // ObjectFactory.sendMultipartTextMessage along with the slot's binder.
        ObjectFactory.sendMultipartTextMessage(destinationAddress, scAddress, parts,
                sentIntents, deliveryIntents, slotId, getSmsService(slotId));
    }

    
    @Override
    public void setDefaultSlot(int slotId) {
        // Does nothing; any slot id is accepted and ignored.
        return;
    }

    @Override
    public String getSimOperator(int slotId) {
        String operator = ObjectFactory.getSimOperator(slotId, getTelephonyManager(slotId),
                "getSimOperatorGemini");
        // A null or empty operator falls back to the first five characters of
        // getPhoneNumberBySlot's result, e.g. 123456789 gives 12345; a shorter or null value
        // leaves the original null or empty operator to be returned.
        if (operator == null || operator.length() == 0) {
            String phoneNumber = getPhoneNumberBySlot(slotId);
            if (phoneNumber != null && phoneNumber.length() >= 5) {
                operator = phoneNumber.substring(0, 5);
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId
                        + " operator(in subscriberId) = " + operator);
            }
        }
        return operator;
    }

    @Override
    public String getOperatorNameBySlot(int slotId) {
        return ObjectFactory.getNetworkOperator(slotId, getTelephonyManager(slotId),
                "getNetworkOperatorGemini");
    }

    @Override
    public String getSimSerialBySlot(int slotId) {
        return ObjectFactory.getLine1Number(slotId, getTelephonyManager(slotId),
                "getLine1NumberGemini");
    }

    @Override
    public String getSubscriberIdBySlot(int slotId) {
        return null;
    }

    @Override
    public boolean isSimAvailableForNumber(String number, int slotId) {
        return false;
    }

    @Override
    public int getSubIdBySlot(int slotId) {
        // Returns ObjectFactory.getDataState's value for the name getDataStateGemini.
        return ObjectFactory.getDataState(slotId, getTelephonyManager(slotId), "getDataStateGemini");
    }

    @Override
    public int getSimStateBySlot(int slotId) {
        return ObjectFactory.getCallState(slotId, getTelephonyManager(slotId), "getCallStateGemini");
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        ObjectFactory.listenPhoneState(listener, events, slotId, getTelephonyManager(slotId),
                "listenGemini");
    }

    @Override
    public boolean isSlotActive(int slotId) {
        // Returns ObjectFactory.isNetworkRoaming's result for the name isNetworkRoamingGemini.
        return ObjectFactory.isNetworkRoaming(slotId, getTelephonyManager(slotId),
                "isNetworkRoamingGemini");
    }

    @Override
    public boolean isSimInserted(int slotId) {
        return ObjectFactory.isSimInserted(slotId, getTelephonyManager(slotId), "hasIccCardGemini");
    }

    @Override
    public int getSimIdForCalllog(Context context, int miuiSimId) {
        SimInfo simIinfo = SimInfo.getSimInfoBySimId(context, miuiSimId);
        // Returns 0 when SimInfo has no record for miuiSimId; otherwise miuiSimId indexes
        // simIconResIds directly, so it must be within that array's bounds.
        return (simIinfo == null) ? 0 : simIconResIds[miuiSimId];
    }

    @Override
    public String getDeviceId(int slotId) {
        return ObjectFactory.getDeviceId(slotId, getTelephonyManager(slotId), "getDeviceIdGemini");
    }

    /*
     * Prefers the subscriber id and falls back to the SIM serial number.
     */
    @Override
    public String getIccIdBySlot(int slotId) {
        Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
        String imsi = getPhoneNumberBySlot(slotId);
        String iccid = imsi;
        if (imsi == null || imsi.length() == 0) {
            iccid = getSimSerialNumber(slotId);
        }

        // Whitespace-only ids become null, so "  " yields null; null stays null, and any other
        // text is returned untrimmed.
        return iccid != null && iccid.trim().length() == 0 ? null : iccid;
    }

    @Override
    public void putCallIntentExtra(Intent intent, int simId) {
        // The slot extra is written under two keys before the force-slot flag is set;
        // ObjectFactory.putSlotExtra receives 0 and 1 as the two slot values.
        ObjectFactory.putSlotExtra(intent, simId, "com.android.phone.extra.slot", 0, 1);
        ObjectFactory.putSlotExtra(intent, simId, "simId", 0, 1);
        intent.putExtra("com.android.phone.force.slot", true);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        // ObjectFactory gets 1 and 2 as the call log ids of the two slots. A result of -1 skips
        // the lookup and is returned as -1, and so is a slot whose icc id has no SimInfo record.
        int slotId = ObjectFactory.getSlotIdByCalllogSimId(context, calllogSimId, 1, 2);
        int miuiSimId = -1;
        if (slotId != -1) {
            SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
            miuiSimId = simInfo == null ? -1 : (int) simInfo.simId;
        }

        return miuiSimId;
    }

    @Override
    public int getSimSlotForContext(Context context, int smsSimId) {
        // The two sms sim ids are whatever toLocalSimId gives for the primary and secondary slots:
        // 1 and 2 in this class, different in a subclass that overrides toLocalSimId.
        int slotId = ObjectFactory.getSlotIdBySmsSimId(smsSimId, toLocalSimId(primarySlot),
                toLocalSimId(secondarySlot));
        int miuiSimId = -1;
        if (slotId != -1) {
            SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
            miuiSimId = simInfo == null ? -1 : (int) simInfo.simId;
        }

        return miuiSimId;

    }

    /**
     * Convert miui globally sim id to the one used locally.
     */
    @Override
    public int getSlotForContext(Context context, int miuiSimId) {
        // -1 means SimInfo has no slot for the id and is returned unchanged. Any other slot goes
        // through toLocalSimId, which can itself give -1 for a slot matching neither field.
        int localSimId = SimInfo.getSlotIdBySimId(context, miuiSimId);
        if (localSimId == -1) {
            Log.d("MsimMiuiUtils", "The sim card is not be inserted ,miuiSimId = " + miuiSimId);
        } else {
            localSimId = toLocalSimId(localSimId);
            Log.d("MsimMiuiUtils", "getLocalSmsSimIdByMiuiSimId: miuiSimId = " + miuiSimId
                    + " localSmsSimId = " + localSimId);

        }

        return localSimId;
    }

    /**
     * With the default fields, slot 0 gives 1, slot 1 gives 2 and slot 7 gives -1.
     */
    public int toLocalSimId(int slotId) {
        if (slotId == primarySlot) {
            return 1;
        } else if (slotId == secondarySlot) {
            return 2;
        } else {
            return -1;
        }
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // Reads the slot from the intent's simId extra through ObjectFactory.
        return ObjectFactory.getSmsSlotIdByIntent(intent, "simId");
    }

    /*
     * startUsingNetworkFeatureGemini(in int networkType, String feature, in int
     * sub) getMmsFeatureName(localSmsSimId)
     */
    @Override
    public int getDataConnectionState(ConnectivityManager connectivityManager, int smsSimId) {
        // Calls startUsingNetworkFeatureGemini(0, feature name, smsSimId) on the
        // ConnectivityManager by reflection; any reflection failure, including a missing method,
        // is rethrown as RuntimeException.
        Class[] types = {
                int.class, String.class, int.class
        };
        Object[] args = {
                0, getMmsFeatureName(smsSimId), smsSimId
        };
        Integer result;
        try {
            result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
                    "startUsingNetworkFeatureGemini", types, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + smsSimId + " feature = "
                + args[1] + " result = " + result.intValue());

        return result;
    }

    /*
     * stopUsingNetworkFeatureGemini(in int networkType, String feature, in int
     * sub) getMmsFeatureName(localSmsSimId)
     */
    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connectivityManager, int smsSimId) {
        // Same call shape as getDataConnectionState, but aimed at stopUsingNetworkFeatureGemini,
        // with the same feature name and the same exception wrapping.
        Class[] types = {
                int.class, String.class, int.class
        };
        Object[] args = {
                0, getMmsFeatureName(smsSimId), smsSimId
        };
        Integer result;
        try {
            result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
                    "stopUsingNetworkFeatureGemini", types, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + smsSimId + " feature = "
                + args[1] + " result = " + result.intValue());

        return result;
    }

    /*
     * requestRouteToHost(int networkType, int hostAddress)
     * getSlotForSubId(simId)
     */
    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connectivityManager,
            int networkType, int simId) {
        Class[] types = {
                int.class, int.class
        };
        // The first argument is getSlotForSubId(simId), which is 2 in this class for any simId,
        // and the second is networkType; both go to requestRouteToHost(int, int) by reflection.
        Object[] args = {
                getSlotForSubId(simId), networkType
        };
        Boolean result;
        try {
            result = (Boolean) ReflectUtils.invokeMethod(connectivityManager, "requestRouteToHost",
                    types, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + simId + " hostAddress = "
                + args[1] + " result = " + result.booleanValue());

        return result;
    }

    @Override
    public int getSlotForSubId(int simId) {
        // Returns 2 for every simId, because all three branches return the same value.
        if (simId == primarySlot) {
            return 2;
        } else if (simId == secondarySlot) {
            return 2;
        } else {
            return 2;
        }
    }

    public String getMmsFeatureName(int simId) {
        // Returns enableMMS for every simId, because all three branches give the same string.
        if (simId == primarySlot) {
            return "enableMMS";
        } else if (simId == secondarySlot) {
            return "enableMMS";
        } else {
            return "enableMMS";
        }
    }

    @Override
    public boolean isSlotRadioOn(int slotId) {
        // Throws UnsupportedOperationException for every slot unless a subclass overrides it.
        throw new UnsupportedOperationException("support waitting");
    }

    @Override
    public int getSignalLevelBySlot(int slotId) {
        throw new UnsupportedOperationException("support waitting");
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. slotId is ignored:
     * every slot shares the object returned by TelephonyManager.getDefault through reflection. A
     * failure is rethrown as RuntimeException and leaves the field null, so the next call tries
     * again.
     */
    protected synchronized Object getTelephonyManager(int slotId) {
        if (telephonyManager == null) {
            try {
                telephonyManager = ReflectUtils.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getDefault",
                        (Object[]) null, (Class[]) null);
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

    /**
     * Builds both binders under the lock on the first call. Slot 0 or 1 returns its binder, slot 2
     * or higher returns null, and a negative slot throws ArrayIndexOutOfBoundsException.
     */
    protected synchronized ISms getSmsService(int slotId) {
        if (smsServices == null) {
            try {
                smsServices = new ISms[2];
                smsServices[0] = ISms.Stub.asInterface(ServiceManager.getService("isms"));
                smsServices[1] = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }

        return (smsServices != null && smsServices.length > slotId) ? smsServices[slotId] : null;
    }
}
