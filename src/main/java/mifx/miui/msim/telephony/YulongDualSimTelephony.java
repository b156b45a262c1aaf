/*
 * Adapts the dual-SIM contract to devices whose per-SIM calls live on two vendor classes loaded by
 * name. One vendor telephony manager serves queries and one vendor SMS manager serves sends; each
 * is created once and shared by both slots. Those vendor calls number SIMs from 1, so most
 * overrides pass slotId + 1. The platform TelephonyManager is returned for listener registration
 * and for inherited base methods. The single instance comes from getInstance, whose constructor
 * also sets the delegate's static slot numbers. Incoming SMS sim ids may first be translated
 * through an itemInfo table when the SMS provider has an itemInfoid column, a check made once and
 * then cached.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;
import mifx.miui.msim.util.SimDetectorUtils;

public class YulongDualSimTelephony extends SimTelephonyBase {
    /**
     * Created by getInstance under the class lock and never reset.
     */
    private static YulongDualSimTelephony sInstance;

    /**
     * This is what the overriding getTelephonyManager returns, so inherited base methods such as
     * isSlotRadioOn and getSignalLevelBySlot also receive the platform manager. The next two
     * fields hold the vendor telephony and SMS managers.
     */
    private Object telephonyManager3 = null;
    private Object cpTelephonyManager = null;
    private Object cpSmsManager = null;

    /**
     * Starts as null, meaning the column has not been checked yet. After the first
     * getSimSlotForContext it holds TRUE or FALSE for the life of the instance.
     */
    private Boolean hasItemInfoColumn = null;

    /**
     * Besides the instance fields, this sets static slot numbers on MsimMiuiUtilsDelegate. Those
     * are shared by every user of the delegate from this point on.
     */
    private YulongDualSimTelephony() {
        firstSimSlot = 0;
        secondSimSlot = 1;

        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    public static synchronized YulongDualSimTelephony getInstance() {
        if (sInstance == null) {
            sInstance = new YulongDualSimTelephony();
        }
        return sInstance;
    }

    @Override
    public int getColorBySlot(int slotId) {
        // The vendor API counts SIMs from 1, so slot 0 is queried as 1 and slot 1 as 2. The slotId
        // given to getDualTelephonyManager does not select anything.
        return MsimMiuiUtilsDelegate.getSimState(slotId + 1, getDualTelephonyManager(slotId),
                "getDualSimState");
    }

    @Override
    public String getSimSerialNumber(int slotId) {
        return MsimMiuiUtilsDelegate.getSimSerialNumber(slotId + 1, getDualTelephonyManager(slotId),
                "getDualSimSerialNumber");
    }

    @Override
    public String getPhoneNumberBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getSubscriberId(slotId + 1, getDualTelephonyManager(slotId),
                "getDualSubscriberId");
    }

    @Override
    public void showSimNotification(String destAddr, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        Object smsManager = getDualSmsManager(slotId);
        Class<?>[] parameterTypes = new Class<?>[] { String.class, String.class, String.class,
                PendingIntent.class, PendingIntent.class, int.class };
        // Dual-SIM subscriptions are 1-based: slot 0 is subscription 1, slot 1 is subscription 2.
        Object[] parameterValues = new Object[] { destAddr, scAddress, text, sentIntent,
                deliveryIntent, slotId + 1 };

        try {
            // The same vendor SMS object serves both slots; only the 1-based last argument tells
            // them apart.
            ReflectUtils.invokeMethod(smsManager, "sendDualTextMessage", parameterTypes,
                    parameterValues);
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
    public void showMultiSimNotification(String destAddr, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, int slotId) {
        Object smsManager = getDualSmsManager(slotId);
        Class<?>[] parameterTypes = new Class<?>[] { String.class, String.class, ArrayList.class,
                ArrayList.class, ArrayList.class, int.class };
        // As in the single-part send, the subscription is slotId + 1, and the lists must be
        // ArrayList to match the declared parameter types.
        Object[] parameterValues = new Object[] { destAddr, scAddress, parts, sentIntents,
                deliveryIntents, slotId + 1 };

        try {
            ReflectUtils.invokeMethod(smsManager, "sendDualMultipartTextMessage", parameterTypes,
                    parameterValues);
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
    public String getSimOperator(int slotId) {
        // A null or empty operator is replaced by the first five characters of
        // getPhoneNumberBySlot, which in this class also queries with slotId + 1.
        String operator = MsimMiuiUtilsDelegate.getSimOperator(slotId + 1, getDualTelephonyManager(slotId),
                "getDualSimOperator");
        if (operator == null || operator.length() == 0) {
            String subscriberId = getPhoneNumberBySlot(slotId);
            if (subscriberId != null && subscriberId.length() >= 5) {
                operator = subscriberId.substring(0, 5);
                Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId
                        + " operator(in subscriberId) = " + operator);

                return operator;
            }
        }

        Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + " operator = " + operator);
        return operator;
    }

    @Override
    public String getOperatorNameBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getNetworkOperator(slotId + 1, getDualTelephonyManager(slotId),
                "getDualNetworkOperator");
    }

    @Override
    public String getSimSerialBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getLine1Number(slotId + 1, getDualTelephonyManager(slotId),
                "getDualLine1Number");
    }

    @Override
    public int getSubIdBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getDataState(slotId + 1, getDualTelephonyManager(slotId),
                "getDualDataState");
    }

    @Override
    public int getSimStateBySlot(int slotId) {
        return MsimMiuiUtilsDelegate.getCallState(slotId + 1, getDualTelephonyManager(slotId),
                "getDualCallState");
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        // The platform manager is used here, and slotId is not among the arguments, so a request
        // for either slot registers the listener the same way.
        Object telephonyManager = getTelephonyManager(slotId);
        Class<?>[] parameterTypes = new Class<?>[] { PhoneStateListener.class, int.class };
        Object[] parameterValues = new Object[] { listener, events };

        try {
            ReflectUtils.invokeMethod(telephonyManager, "listen", parameterTypes, parameterValues);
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
        return MsimMiuiUtilsDelegate.isNetworkRoaming(slotId + 1, getDualTelephonyManager(slotId),
                "isDualNetworkRoaming");
    }

    @Override
    public boolean isSimInserted(int slotId) {
        return MsimMiuiUtilsDelegate.isSimInserted(slotId + 1, getDualTelephonyManager(slotId), "hasDualIccCard");
    }

    @Override
    public int getSimIdForCalllog(Context context, int simId) {
        // The second argument serves as the slot index both for SimInfo.getBySlotId and for
        // simIconResIds. A value outside that array throws once a record is found.
        return SimInfo.getBySlotId(context, simId) != null ? simIconResIds[simId] : 0;
    }

    @Override
    public String getDeviceId(int slotId) {
        return MsimMiuiUtilsDelegate.getDeviceId(slotId + 1, getDualTelephonyManager(slotId), "getDualDeviceId");
    }

    @Override
    public String getIccIdBySlot(int slotId) {
        Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
        // The subscriber id is tried first and the serial number only when it is empty, both
        // through 1-based vendor calls.
        String iccId = getPhoneNumberBySlot(slotId);
        if (iccId == null || iccId.length() == 0) {
            iccId = getSimSerialNumber(slotId);
        }

        // A value made only of whitespace becomes null, so SimInfo.getByIccId receives either a
        // non-blank string or null.
        if (iccId != null && iccId.trim().length() == 0) {
            iccId = null;
        }

        return iccId;
    }

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // A null intent is left untouched. Slot 0 stores "nettype2" and slot 1 stores "nettype1"
        // under "netmode". Any other slot stores the integer 0 under the same key, so readers of
        // the extra may find either a String or an int.
        if (intent != null) {
            if (slotId == 0) {
                intent.putExtra("netmode", "nettype2");
            } else if (slotId == 1) {
                intent.putExtra("netmode", "nettype1");
            } else {
                intent.putExtra("netmode", 0);
            }
        }
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        // Call-log ids here are 1-based: 1 becomes slot 0, 2 becomes slot 1, and anything else
        // stays -1. A -1 returns -1 without a SimInfo lookup.
        int slotId = -1;
        if (calllogSimId == 1) {
            slotId = 0;
        } else if (calllogSimId == 2) {
            slotId = 1;
        }
        Log.d("MsimMiuiUtils", "getSlotIdByCalllogSimId: calllogSimId = " + calllogSimId
                + " slotId = " + slotId);

        int miuiSimId = -1;
        if (slotId != -1) {
            SimInfo simInfo = SimInfo.getByIccId(context, getIccIdBySlot(slotId));
            if (simInfo != null) {
                miuiSimId = (int) simInfo.simId;
            }
        }
        return miuiSimId;
    }

    @Override
    public int toLocalSmsSimId(int subscription) {
        int localSimId = -1;
        if (subscription == 0) {
            localSimId = 1;
        } else if (subscription == 1) {
            localSimId = 2;
        }

        return localSimId;
    }

    @Override
    public int getSimSlotForContext(Context context, int simId) {
        // The two local ids are therefore 1 and 2.
        int sim1Sub = toLocalSmsSimId(0);
        int sim2Sub = toLocalSmsSimId(1);

        // The column check runs on the first call only, against the Context of that call; later
        // calls reuse the cached answer.
        if (hasItemInfoColumn == null) {
            hasItemInfoColumn = SimDetectorUtils.hasField(context, Telephony.Sms.CONTENT_URI, "itemInfoid");
        }

        // When the column exists, the incoming simId is treated as an _id in itemInfo and replaced
        // by that row's network_type before the slot match. Example: simId 7 whose row holds
        // network_type 2 is passed on as 2.
        if (hasItemInfoColumn.booleanValue()) {
            simId = getNetworkTypeFromItemInfo(context, simId);
        }

        int slotId = MsimMiuiUtilsDelegate.getSlotIdBySmsSimId(simId, sim1Sub, sim2Sub);

        int miuiSimId = -1;
        if (slotId != -1) {
            SimInfo simInfo = SimInfo.getByIccId(context, getIccIdBySlot(slotId));
            if (simInfo != null) {
                miuiSimId = (int) simInfo.simId;
            }
        }
        return miuiSimId;
    }

    /**
     * The input comes back unchanged when the query throws, returns no cursor or finds no row.
     * Exceptions are logged rather than thrown, and any cursor that was opened is closed in the
     * finally block.
     */
    private int getNetworkTypeFromItemInfo(Context context, int simId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        int networkType = simId;
        try {
            cursor = resolver.query(Uri.parse("content://mms-sms/itemInfo"),
                    new String[] { "network_type" }, "_id = '" + simId + "'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read.
                networkType = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e("MsimMiuiUtils", " query table ItemInfo exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return networkType;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // The slot extra is read under "simSlot" here, where the base class uses "simId".
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "simSlot");
    }

    @Override
    public int getDataConnectionState(ConnectivityManager manager, int slotId) {
        // This is the two-argument platform form with no slot, so requests for different slots are
        // not told apart. slotId reaches only getMmsFeatureName, which returns the same name for
        // all slots, and the log.
        Class<?>[] parameterTypes = new Class<?>[] { int.class, String.class };
        Object[] parameterValues = new Object[] { ConnectivityManager.TYPE_MOBILE,
                getMmsFeatureName(slotId) };

        int ret;
        try {
            ret = (Integer) ReflectUtils.invokeMethod(manager, "startUsingNetworkFeature",
                    parameterTypes, parameterValues);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = "
                + parameterValues[1] + " result = " + ret);

        return ret;
    }

    @Override
    public int getNetworkTypeForSlot(ConnectivityManager manager, int slotId) {
        Class<?>[] parameterTypes = new Class<?>[] { int.class, String.class };
        // These are the same arguments as the start call, so stop releases the feature that start
        // requested.
        Object[] parameterValues = new Object[] { ConnectivityManager.TYPE_MOBILE,
                getMmsFeatureName(slotId) };

        int ret;
        try {
            ret = (Integer) ReflectUtils.invokeMethod(manager, "stopUsingNetworkFeature",
                    parameterTypes, parameterValues);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = "
                + parameterValues[1] + " result = " + ret);

        return ret;
    }

    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager manager, int hostAddress, int slotId) {
        Class<?>[] parameterTypes = new Class<?>[] { int.class, int.class };
        // As in the base class, the first argument is getSlotForSubId(slotId), which is 2 for
        // every slot in this class.
        Object[] parameterValues = new Object[] { getSlotForSubId(slotId), hostAddress };

        boolean ret;
        try {
            ret = (Boolean) ReflectUtils.invokeMethod(manager, "requestRouteToHost",
                    parameterTypes, parameterValues);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId + " hostAddress = "
                + parameterValues[1] + " result = " + ret);

        return ret;
    }

    @Override
    public int getSlotForSubId(int slotId) {
        return 2;
    }

    @Override
    public String getMmsFeatureName(int slotId) {
        return "enableMMS";
    }

    /**
     * Overrides the base lookup with the platform TelephonyManager's getDefault, reached
     * reflectively. slotId is ignored, and one instance is cached under this object's lock; a
     * failure leaves the field null so the next call retries.
     */
    protected synchronized Object getTelephonyManager(int slotId) {
        if (telephonyManager3 == null) {
            try {
                telephonyManager3 = ReflectUtils.invokeStaticMethod(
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

        return telephonyManager3;
    }

    /**
     * This vendor telephony manager is shared by every 1-based query. A failed lookup is rethrown
     * unchecked and leaves the field null, so the next call tries again.
     */
    protected synchronized Object getDualTelephonyManager(int slotId) {
        if (cpTelephonyManager == null) {
            try {
                cpTelephonyManager = ReflectUtils.invokeStaticMethod(
                        "com.yulong.android.telephony.CPTelephonyManager", "getDefault",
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

        return cpTelephonyManager;
    }

    /**
     * This vendor SMS manager is used by both send methods, with the same caching and retry
     * behavior as the telephony getters.
     */
    protected synchronized Object getDualSmsManager(int slotId) {
        if (cpSmsManager == null) {
            try {
                cpSmsManager = ReflectUtils.invokeStaticMethod(
                        "com.yulong.android.telephony.CPSmsManager", "getDefault",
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

        return cpSmsManager;
    }
}
