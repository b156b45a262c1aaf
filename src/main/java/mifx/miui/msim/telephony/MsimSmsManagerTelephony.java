/*
 * Sends SMS and answers slot queries on a two-slot device. Each slot gets its own SmsManager and
 * TelephonyManager, both obtained through the reflective static getDefault(boolean). Which boolean
 * goes to slot 0 is set by isDefaultPhoneCdma: when the default phone type reads 2, or cannot be
 * read, slot 0 gets getDefault(true) and slot 1 gets getDefault(false); otherwise the two are
 * swapped. Both manager arrays are built on first use under the instance lock and then reused.
 * Intents tag slot 0 as "CDMA" and slot 1 as "GSM", and getSlotFromIntent reads those tags back
 * before it falls back to the action.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

/**
 * Singleton MultiSimTelephony backend that numbers both sim ids and both slots as 0 and 1.
 */
public class MsimSmsManagerTelephony extends MultiSimTelephony {
    private static MsimSmsManagerTelephony instance;
    /**
     * Two entries indexed by slot. Null until getSmsManager3 first runs, and guarded by the
     * instance lock like the getters.
     */
    private SmsManager[] smsManagers;
    /**
     * Two entries indexed by slot. Null until getTelephonyManager4 first runs.
     */
    private TelephonyManager[] telephonyManagers;

    private MsimSmsManagerTelephony() {
        this.telephonyManagers = null;
        this.smsManagers = null;
        // sim1Id and sim2Id are inherited. firstSlot and secondSlot are static on
        // MsimMiuiUtilsDelegate, so building this instance overwrites whatever slot numbers were
        // there before.
        sim1Id = 0;
        sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    /**
     * The synchronized method and the inner block both lock the class object, so only one instance
     * is ever created and every caller gets that same one.
     */
    public static synchronized MsimSmsManagerTelephony getInstance() {
        MsimSmsManagerTelephony msimSmsManagerTelephony;
        synchronized (MsimSmsManagerTelephony.class) {
            if (instance == null) {
                instance = new MsimSmsManagerTelephony();
            }
            msimSmsManagerTelephony = instance;
        }
        return msimSmsManagerTelephony;
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        try {
            // Reflectively calls the five-argument sendTextMessage on the slot's SmsManager. Every
            // reflection failure comes back as an unchecked RuntimeException, so a failed send is
            // never dropped silently.
            ReflectUtils.invokeMethod(getSmsManager3(slotId), "sendTextMessage", new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class}, new Object[]{destinationAddress, scAddress, text, sentIntent, deliveryIntent});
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
    public void showMultiSimNotification(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slotId) {
        try {
            // The parameter types are declared as ArrayList so that the reflective lookup matches
            // sendMultipartTextMessage(String, String, ArrayList, ArrayList, ArrayList).
            ReflectUtils.invokeMethod(getSmsManager3(slotId), "sendMultipartTextMessage", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class}, new Object[]{destinationAddress, scAddress, parts, sentIntents, deliveryIntents});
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
        // A null intent is left alone. Any slot other than 0 or 1 is tagged "UNKNOWN", which
        // getSlotFromIntent does not map back, so such an intent is resolved by its action
        // instead.
        if (intent != null) {
            if (slotId == 0) {
                intent.putExtra("phone", "CDMA");
            } else if (slotId == 1) {
                intent.putExtra("phone", "GSM");
            } else {
                intent.putExtra("phone", "UNKNOWN");
            }
        }
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        // Passes 2 and 1 as the call-log ids for the first and second slot. The result is -1 when
        // no slot matches or when no SimInfo exists for that slot's ICCID; otherwise it is the
        // SimInfo simId narrowed to int.
        int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, calllogSimId, 2, 1);
        if (slotId == -1) {
            return slotId;
        }
        SimInfo siminfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
        if (siminfo == null) {
            return -1;
        }
        return (int) siminfo.simId;
    }

    @Override
    public int toLocalSmsSimId(int smsSimId) {
        // Maps SMS sim id 0 to 2 and 1 to 1, and any other id to -1; for example, 0 gives 2.
        if (smsSimId == 0) {
            return 2;
        }
        if (smsSimId == 1) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        int slotId = -1;
        // An explicit "from" extra decides first: "CDMA" gives 0 and "GSM" gives 1, as
        // putCallIntentExtra tags the slots. The action is checked only when the extra is absent
        // or has another value.
        String phoneTypeString = intent.getStringExtra("from");
        if ("CDMA".equals(phoneTypeString)) {
            slotId = 0;
        } else if ("GSM".equals(phoneTypeString)) {
            slotId = 1;
        }
        if (slotId != -1) {
            return slotId;
        }
        // With no usable tag, the action decides. SMS_RECEIVED uses the "format" extra: "3gpp"
        // gives 1 and "3gpp2" gives 0. The GSM SMS, GSM WAP push and both SMS_RECEIVED_2 spellings
        // give 1, and plain WAP_PUSH_RECEIVED gives 0.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            String format = intent.getStringExtra("format");
            if ("3gpp".equals(format)) {
                return 1;
            }
            if ("3gpp2".equals(format)) {
                return 0;
            }
        } else if (intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED")) {
            return 1;
        } else {
            if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
                return 0;
            }
            if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")) {
                return 1;
            }
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED_2") || intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED2")) {
                return 1;
            }
        }
        // Reached only when neither the tag nor the action matched, so the result is -1 here.
        return slotId;
    }

    @Override
    public int getSlotForSubId(int subId) {
        // Returns 41 for subId 1, and 2 for subId 0 and for every other value.
        int networkType = 2;
        if (subId == 0) {
            return 2;
        }
        if (subId == 1) {
            return 41;
        }
        return networkType;
    }

    @Override
    public String getFeatureName(int slotId) {
        // Slot 0 and every out-of-range slot get "enableMMS"; only slot 1 gets "enableMMS2".
        if (slotId == 0) {
            return "enableMMS";
        }
        if (slotId == 1) {
            return "enableMMS2";
        }
        return "enableMMS";
    }

    @Override
    protected synchronized TelephonyManager getTelephonyManager4(int slotId) {
        // First call only. The boolean argument to getDefault depends on isDefaultPhoneCdma, so
        // slot 0 receives getDefault(true) exactly when the default phone type is 2.
        if (this.telephonyManagers == null) {
            try {
                Class[] paramTypes = new Class[]{Boolean.TYPE};
                this.telephonyManagers = new TelephonyManager[2];
                Object[] args;
                if (isDefaultPhoneCdma()) {
                    args = new Object[1];
                    args[0] = Boolean.valueOf(true);
                    this.telephonyManagers[0] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", args, paramTypes);
                    args = new Object[1];
                    args[0] = Boolean.valueOf(false);
                    this.telephonyManagers[1] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", args, paramTypes);
                } else {
                    args = new Object[1];
                    args[0] = Boolean.valueOf(false);
                    this.telephonyManagers[0] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", args, paramTypes);
                    args = new Object[1];
                    args[0] = Boolean.valueOf(true);
                    this.telephonyManagers[1] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", args, paramTypes);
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
        // A slot outside 0..1, negative ones included, yields null rather than an array index
        // exception.
        if (this.telephonyManagers == null || this.telephonyManagers.length <= slotId || slotId < 0) {
            return null;
        }
        return this.telephonyManagers[slotId];
    }

    protected synchronized SmsManager getSmsManager3(int slotId) {
        // Built the same way as the telephony managers, from the same isDefaultPhoneCdma check, so
        // an SmsManager and a TelephonyManager at the same slot index come from the same
        // getDefault argument.
        if (this.smsManagers == null) {
            try {
                Class[] paramTypes = new Class[]{Boolean.TYPE};
                this.smsManagers = new SmsManager[2];
                Object[] args;
                if (isDefaultPhoneCdma()) {
                    args = new Object[1];
                    args[0] = Boolean.valueOf(true);
                    this.smsManagers[0] = (SmsManager) ReflectUtils.invokeStaticMethod("android.telephony.SmsManager", "getDefault", args, paramTypes);
                    args = new Object[1];
                    args[0] = Boolean.valueOf(false);
                    this.smsManagers[1] = (SmsManager) ReflectUtils.invokeStaticMethod("android.telephony.SmsManager", "getDefault", args, paramTypes);
                } else {
                    args = new Object[1];
                    args[0] = Boolean.valueOf(false);
                    this.smsManagers[0] = (SmsManager) ReflectUtils.invokeStaticMethod("android.telephony.SmsManager", "getDefault", args, paramTypes);
                    args = new Object[1];
                    args[0] = Boolean.valueOf(true);
                    this.smsManagers[1] = (SmsManager) ReflectUtils.invokeStaticMethod("android.telephony.SmsManager", "getDefault", args, paramTypes);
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
        // Out-of-range slots yield null. The send methods above then pass that null on to
        // ReflectUtils.
        if (this.smsManagers == null || this.smsManagers.length <= slotId || slotId < 0) {
            return null;
        }
        return this.smsManagers[slotId];
    }

    private boolean isDefaultPhoneCdma() {
        int defaultPhoneType;
        try {
            // Asks the default TelephonyManager for getPhoneType, reached through two reflective
            // calls, and compares the result with 2, the value of
            // TelephonyManager.PHONE_TYPE_CDMA.
            defaultPhoneType = ((Integer) ReflectUtils.invokeMethod((TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", (Object[]) null, (Class[]) null), "getPhoneType", null, null)).intValue();
        } catch (IllegalArgumentException e) {
            // Every reflection failure is logged and treated as type 2, so a failed lookup makes
            // this method return true.
            Log.i("MsimMiuiUtils", " getDefaultPhoneType failed! ", e);
            defaultPhoneType = 2;
        } catch (NoSuchMethodException e) {
            Log.i("MsimMiuiUtils", " getDefaultPhoneType failed! ", e);
            defaultPhoneType = 2;
        } catch (InvocationTargetException e) {
            Log.i("MsimMiuiUtils", " getDefaultPhoneType failed! ", e);
            defaultPhoneType = 2;
        } catch (ClassNotFoundException e) {
            Log.i("MsimMiuiUtils", " getDefaultPhoneType failed! ", e);
            defaultPhoneType = 2;
        } catch (IllegalAccessException e) {
            Log.i("MsimMiuiUtils", " getDefaultPhoneType failed! ", e);
            defaultPhoneType = 2;
        }
        if (defaultPhoneType == 2) {
            return true;
        }
        return false;
    }
}
