/*
 * Implements the multi-SIM operations for devices that expose a second TelephonyManager through
 * getSecondary and per-slot ISms services "isms" and "isms2". SMS sends reflectively call the
 * five-argument sendText and sendMultipartText with no fallback signature, and failures are
 * wrapped in RuntimeException. Slot numbers, MMS feature names and route types are fixed per slot
 * instead of being switched by model. The telephony managers are fetched once and must be two
 * distinct objects, both different from what MSimTelephonyManager.getDefault() returns. The
 * singleton constructor writes the shared slot numbers in MsimMiuiUtilsDelegate.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

public class SmsSlotController extends MultiSimTelephony {

    private static SmsSlotController instance = null;

    private TelephonyManager[] telephonyManagers = null;

    private ISms[] smsServices = null;

    /**
     * Sets the inherited slot ids and the static delegate slots to 0 and 1, the same values
     * MultiSimCompatController writes.
     */
    private SmsSlotController() {
        sim1Id = 0;
        sim2Id = 1;
        // Init the fields in MsimMiuiUtilsDelegate
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    public static synchronized SmsSlotController getInstance() {
        if (instance == null) {
            instance = new SmsSlotController();
        }

        return instance;
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        }
        
        // The arguments are checked before the ISms lookup. A NullPointerException raised during
        // the reflective call is rethrown with the slotId in its message.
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
        } catch (NullPointerException e) {
            throw new RuntimeException("NullPointerException with slotId = " + slotId, e);
        }
    }

    @Override
    public void showMultiSimNotification(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, int slotId) {
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        if (parts == null || parts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        }

        // A single part is sent through showSimNotification with the first sent and delivery
        // intent, or null when a list is null or empty.
        if (parts.size() == 1) {
            PendingIntent sentIntent = sentIntents != null && sentIntents.size() > 0 ? sentIntents
                    .get(0) : null;
            PendingIntent deliveryIntent = deliveryIntents != null && deliveryIntents.size() > 0 ? deliveryIntents
                    .get(0) : null;
            showSimNotification(destinationAddress, scAddress, parts.get(0), sentIntent,
                    deliveryIntent, slotId);
        } else {
            ISms smsManager = getSmsManager(slotId);
            Class<?>[] parameterTypes = new Class<?>[] {String.class, String.class, List.class,
                    List.class, List.class};
            // The intent lists are forwarded unchanged, and their sizes are not matched against
            // parts.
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

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Only the "simnum" extra is written, with 1 and 2 passed to the delegate, while
        // getSlotFromIntent reads the separate "simSlot" key.
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simnum", 1, 2);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int simId) {
        // Call-log SIM numbers are matched against 1 and 2. A -1 slot passes through, and a slot
        // whose ICC ID has no SimInfo record also gives -1.
        int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, simId, 1, 2);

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

    @Override
    public int getSlotFromIntent(Intent intent) {
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "simSlot");
    }

    @Override
    public int getSlotForSubId(int slot) {
        // Slot 1 maps to 19, and slot 0 or any other value maps to 2.
        if (slot == 0) {
            return 2;
        }
        if (slot == 1) {
            return 19;
        }

        return 2;
    }

    @Override
    public String getFeatureName(int slot) {

        // Slot 1 uses "enableMMSSecondary", and every other slot uses "enableMMS".
        if (slot == 0) {
            return "enableMMS";
        }
        if (slot == 1) {
            return "enableMMSSecondary";
        }

        return "enableMMS";
    }

    @Override
    protected synchronized TelephonyManager getTelephonyManager4(int slotId) {
        if (telephonyManagers == null) {
            try {
                // The array is assigned before the lookups, so a failure leaves it non-null with
                // unset entries, and later calls return those nulls without retrying.
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager) ReflectUtils.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getDefault",
                        (Object[]) null, (Class<?>[]) null);
                telephonyManagers[1] = (TelephonyManager) ReflectUtils.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getSecondary",
                        (Object[]) null, (Class<?>[]) null);

                // Identical results are rejected, and that includes two nulls.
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

            // Check API compatibility
            Object manager = null;

            // Every failure here is ignored and leaves manager null. The following check then
            // fails only when one cached entry is itself null.
            try {
                manager = ReflectUtils
                        .invokeStaticMethod("android.telephony.MSimTelephonyManager",
                                "getDefault", (Object[]) null, (Class<?>[]) null);
            } catch (IllegalArgumentException e) {

            } catch (NoSuchMethodException e) {

            } catch (InvocationTargetException e) {

            } catch (ClassNotFoundException e) {

            } catch (IllegalAccessException e) {

            }

            // Rejects the case where either slot's manager is the same object that
            // MSimTelephonyManager.getDefault() returned.
            if (telephonyManagers[0] == manager || telephonyManagers[1] == manager) {
                Exception e = new Exception(
                        "We want to get different instance from TelephonyManager, but got one instance from MSimTelephonyManager. It is unexpected!");
                throw new RuntimeException(e);
            }
        }

        // Out-of-range slotIds, negative ones included, return null.
        if (telephonyManagers != null && telephonyManagers.length > slotId && slotId >= 0) {
            return telephonyManagers[slotId];
        } else {
            return null;
        }
    }

    @Override
    protected synchronized ISms getSmsManager(int slotId) {
        // Both binders are looked up once, and a service that is not registered is cached as null.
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
