/*
 * Dual-SIM adapter that routes SMS sends, call-intent extras and MMS network parameters to the
 * right slot. Sends pass through validation and then a reflective call on the slot's ISms binder,
 * obtained from the "isms" or "isms2" service. Per-slot TelephonyManagers come from the static
 * accessors getFirst and getSecondary. Both arrays are filled lazily on first use under the
 * instance lock and reused afterwards. The network type and feature name are chosen per slot, with
 * any slot other than 0 or 1 treated like slot 0.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class SmsSlotManager extends MultiSimTelephony {
    private static SmsSlotManager instance;
    /**
     * Two entries indexed by slot; null until getTelephonyManager4 first runs.
     */
    private TelephonyManager[] telephonyManagers;
    /**
     * Two binder proxies indexed by slot; null until getSmsManager first runs.
     */
    private ISms[] smsServices;
    /**
     * Network type that getSlotForSubId returns for slot 0 and for unknown slots.
     */
    private static int mmsTypeSlot0;
    /**
     * Network type for slot 1; the static block below picks 19, or 18 on model N7102.
     */
    private static int mmsTypeSlot1;

    // Network type used for MMS on each slot; some models use a different type for the second slot
    static {
        mmsTypeSlot0 = ConnectivityManager.TYPE_MOBILE_MMS;
        mmsTypeSlot1 = 19;
        if (DualSimModels.isModelN7102()) {
            mmsTypeSlot0 = ConnectivityManager.TYPE_MOBILE_MMS;
            mmsTypeSlot1 = 18;
        }
    }

    private SmsSlotManager() {
        this.telephonyManagers = null;
        this.smsServices = null;
        this.sim1Id = 0;
        this.sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    /**
     * Lazily creates the single instance under the class lock of this static synchronized method.
     */
    public static synchronized SmsSlotManager getInstance() {
        if (instance == null) {
            instance = new SmsSlotManager();
        }
        return instance;
    }

    @Override
    public void showSimNotification(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int slotId) {
        // Rejects a null or empty address or body with IllegalArgumentException before touching
        // the binder, then invokes sendText(destination, scAddress, text, sentIntent,
        // deliveryIntent) on the slot's ISms. scAddress and both intents may be null as far as
        // this method checks.
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        } else if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Invalid message body");
        } else {
            ISms smsManager = getSmsManager(slotId);
            Class[] types = new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class};
            Object[] values = new Object[]{destinationAddress, scAddress, text, sentIntent, deliveryIntent};
            try {
                ReflectUtils.invokeMethod(smsManager, "sendText", types, values);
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
    }

    @Override
    public void showMultiSimNotification(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slotId) {
        // Validates the address and part list like the single-part send, then picks a path by part
        // count.
        if (TextUtils.isEmpty(destinationAddress)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        } else if (parts == null || parts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        } else if (parts.size() == 1) {
            PendingIntent sentIntent = (sentIntents == null || sentIntents.size() <= 0) ? null : sentIntents.get(0);
            PendingIntent deliveryIntent = (deliveryIntents == null || deliveryIntents.size() <= 0) ? null : deliveryIntents.get(0);
            showSimNotification(destinationAddress, scAddress, parts.get(0), sentIntent, deliveryIntent, slotId);
        } else {
            // Two or more parts go to sendMultipartText, with all three lists passed through
            // whole.
            ISms smsManager = getSmsManager(slotId);
            Class[] types = new Class[]{String.class, String.class, List.class, List.class, List.class};
            Object[] values = new Object[]{destinationAddress, scAddress, parts, sentIntents, deliveryIntents};
            try {
                ReflectUtils.invokeMethod(smsManager, "sendMultipartText", types, values);
            } catch (IllegalArgumentException e2) {
                throw new RuntimeException(e2);
            } catch (NoSuchMethodException e3) {
                throw new RuntimeException(e3);
            } catch (InvocationTargetException e4) {
                throw new RuntimeException(e4);
            } catch (IllegalAccessException e5) {
                throw new RuntimeException(e5);
            }
        }
    }

    @Override
    public void putCallIntentExtra(Intent intent, int slotId) {
        // Stores the slot in the intent through the delegate under key "simnum", passing 1 and 2
        // where VoiceSimManager passes 0 and 1.
        MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simnum", 1, 2);
    }

    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int calllogSimId) {
        // Maps a call-log SIM id to a slot through the delegate, then looks up that slot's ICC id
        // in SimInfo and returns its simId. A -1 from the delegate, or no SimInfo, yields -1.
        SimInfo simInfo = null;
        int slot = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context, calllogSimId, 1, 2);
        if (slot != -1) {
            simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slot));
            slot = simInfo == null ? -1 : (int) simInfo.simId;
        }
        return slot;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // Reads the slot from the intent extra named "simSlot".
        return MsimMiuiUtilsDelegate.getSmsSlotIdByIntent(intent, "simSlot");
    }

    @Override
    public int getSlotForSubId(int slotId) {
        // Returns the network type: slot 1 gives mmsTypeSlot1, while slot 0 and any other value
        // give mmsTypeSlot0.
        return slotId == 0 ? mmsTypeSlot0 : slotId == 1 ? mmsTypeSlot1 : mmsTypeSlot0;
    }

    @Override
    public String getFeatureName(int slotId) {
        // Slot 1 asks for "enableMMSSecondary"; slot 0 and any other value fall back to
        // "enableMMS".
        return slotId == 0 ? "enableMMS" : slotId == 1 ? "enableMMSSecondary" : "enableMMS";
    }

    // Lazily resolves one TelephonyManager per slot through the vendor's static accessors
    @Override
    protected synchronized TelephonyManager getTelephonyManager4(int slotId) {
        // Built once under the instance lock. If both accessors return the same object, that is
        // turned into a RuntimeException, as are all reflection failures.
        if (this.telephonyManagers == null) {
            try {
                this.telephonyManagers = new TelephonyManager[2];
                this.telephonyManagers[0] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getFirst", (Object[]) null, (Class[]) null);
                this.telephonyManagers[1] = (TelephonyManager) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", "getSecondary", (Object[]) null, (Class[]) null);
                if (this.telephonyManagers[0] == this.telephonyManagers[1]) {
                    throw new RuntimeException(new Exception("We want to get different telephony manager instance, but got the same one. It is unexpected!"));
                }
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e2) {
                throw new RuntimeException(e2);
            } catch (InvocationTargetException e3) {
                throw new RuntimeException(e3);
            } catch (ClassNotFoundException e4) {
                throw new RuntimeException(e4);
            } catch (IllegalAccessException e5) {
                throw new RuntimeException(e5);
            }
        }
        // Slots outside 0..1 yield null instead of an index error.
        return (this.telephonyManagers == null || this.telephonyManagers.length <= slotId || slotId < 0) ? null : this.telephonyManagers[slotId];
    }

    @Override
    protected synchronized ISms getSmsManager(int slotId) {
        // The first call looks up both SMS services by name and wraps each binder in an ISms
        // proxy.
        if (this.smsServices == null) {
            try {
                this.smsServices = new ISms[2];
                this.smsServices[0] = ISms.Stub.asInterface(ServiceManager.getService("isms"));
                this.smsServices[1] = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        // A slotId of 2 or more yields null.
        return (this.smsServices == null || this.smsServices.length <= slotId) ? null : this.smsServices[slotId];
    }
}
