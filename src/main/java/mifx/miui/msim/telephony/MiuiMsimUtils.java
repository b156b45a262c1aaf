/*
 * Adapts a two-slot phone whose SIM identity travels as a RILConstants$SimCardID enum. The
 * singleton fixes sim ids 0 and 1, reads a slot back from an intent's "simId" extra through the
 * enum's toInt method, and writes one with createSimCardId. When that extra gives no slot, the SMS
 * or WAP push action picks one. Per-slot TelephonyManager and ISms handles are built together on
 * first use and cached under the instance lock. Call log ids resolve to a SimInfo's sim id through
 * the slot's ICC id.
 */
package mifx.miui.msim.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.context.AppContext;

import com.android.internal.telephony.ISms;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

public class MiuiMsimUtils extends MultiSimTelephony {

    private static MiuiMsimUtils instance = null;
    /**
     * Per-slot TelephonyManager instances, created lazily.
     */
    private TelephonyManager[] telephonyManagers = null;
    /**
     * Per-slot ISms services, created lazily.
     */
    private ISms[] smsServices = null;

    /**
     * Sets the sim ids and also overwrites ObjectFactory's shared first and second slot fields
     * with 0 and 1.
     */
    private MiuiMsimUtils() {
        sim1Id = 0;
        sim2Id = 1;
        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized MiuiMsimUtils getInstance() {
        if (instance == null) {
            instance = new MiuiMsimUtils();
        }
        return instance;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // -1 means no slot was found, and it stays so when neither the extra nor the action gives
        // one.
        int slot = -1;
        Object simIdObj = intent.getExtra("simId");
        if(simIdObj != null) {
            slot = readSlotId(simIdObj);
        }

        Log.d("MsimMiuiUtils", "getSmsSlotIdByIntent: slotId = " + slot + " action : " + intent.getAction());
        if(slot == -1) {
            // no sim id extra: derive the slot from the broadcast action
            if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
                String format = intent.getStringExtra("format");
                // For SMS_RECEIVED the format extra decides: "3gpp" gives slot 1, "3gpp2" gives
                // slot 0, and any other or missing format leaves -1.
                if("3gpp".equals(format)){
                    slot = 1;
                }else if("3gpp2".equals(format)){
                    slot = 0;
                }
            }else if(intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED")){
                slot = 1;
            }else if(intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")){
                slot = 0;
            }else if(intent.getAction().equals("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")){
                slot = 1;
            }else if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED_2")){
                slot = 1;
            }else if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED2")){
                slot = 1;
            }
        }
        return slot;
    }

    @Override
    public void putCallIntentExtra(Intent i, int slot) {
        // Null when the slot is neither 0 nor 1 or the enum class cannot be loaded, and then the
        // intent is left without a "simId" extra.
        Object obj = createSimCardId(slot);
        if (i != null && obj != null) {
            i.putExtra("simId", (Serializable) obj);
        }
    }

    /**
     * Maps a call log sim id to the MIUI sim id, or -1 if there is none.
     */
    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int callLogSimId) {
        // This is -1 when the call log id maps to no slot or no SimInfo matches that slot's ICC
        // id. Otherwise it is the SimInfo's sim id.
        int simSlot = ObjectFactory.getSlotIdByCalllogSimId(context, callLogSimId, 0, 1);
        if (simSlot != -1) {
            SimInfo sim = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(simSlot));
            if (sim == null){
                simSlot = -1;
            }else{
                simSlot = (int) (sim.simId);
            }
        }
        return simSlot;
    }

    /**
     * Builds the RILConstants.SimCardID value for the given slot, or null.
     */
    private Serializable createSimCardId(int slot) {
        // Resolves the enum by name at run time. Slots other than 0 and 1 leave targetEnum null,
        // and a missing class is logged and also yields null.
        Class c = null;
        Enum<?> targetEnum = null;
        try {
            c = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
            if (slot == 0) {
                targetEnum = Enum.valueOf(c, "ID_ZERO");
            } else if (slot == 1) {
                targetEnum = Enum.valueOf(c, "ID_ONE");
            }
        } catch (ClassNotFoundException e) {
            Log.e("MsimMiuiUtils", e.getMessage(), e);
        }
        return targetEnum;
    }

    /**
     * read slot id from obj of SimCardId, you can get id by toInt().
     *
     * @see #getSlotFromIntent(Intent)
     */
    private  int readSlotId(Object simId) {
        if(null == simId){
            return -1;
        }

        // Stays -1 if the reflective toInt call fails with any of the reflection errors below,
        // which are only logged.
        int simid = Integer.parseInt("-1");
        try {
            simid = (Integer) ReflectUtils.invokeMethod(simId, "toInt", null, null);
        } catch (IllegalArgumentException e) {
            Log.i("MsimMiuiUtils", e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            Log.i("MsimMiuiUtils", e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Log.i("MsimMiuiUtils", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.i("MsimMiuiUtils", e.getMessage(), e);
        }
        return simid;
    }


    @Override
    protected synchronized TelephonyManager getTelephonyManager4(int slotId) {
        // Both slots are filled in one pass on the first call, and the method lock keeps
        // concurrent callers from building the array twice.
        if(telephonyManagers == null) {
            try {
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager) AppContext.getAppContext().getSystemService("phone1");
                telephonyManagers[1] = (TelephonyManager) AppContext.getAppContext().getSystemService("phone2");
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        // Slots outside 0..1 give null rather than an exception. For example, slotId 2 fails the
        // check 2 > 2.
        return (telephonyManagers != null && telephonyManagers.length > slotId
                && slotId >= 0) ? telephonyManagers[slotId] : null;
    }

    @Override
    protected synchronized ISms getSmsManager(int slotId) {
        // Same lazy pattern as the telephony managers: the "isms" and "isms2" services back slots
        // 0 and 1.
        if(smsServices == null) {
            try {
                smsServices = new ISms[2];
                smsServices[0] = ISms.Stub.asInterface(ServiceManager.getService("isms"));
                smsServices[1] = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        // Out-of-range slots return null, as in getTelephonyManager4.
        return (smsServices != null && smsServices.length > slotId
                && slotId >= 0) ? smsServices[slotId] : null;
    }

}
