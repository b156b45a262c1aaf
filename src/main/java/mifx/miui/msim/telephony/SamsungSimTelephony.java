/*
 * Adapts dual-SIM queries to specific models recognised through DualSimModels. When the DSDS
 * plug-in class is present and the model is not S7572, SIM state and operator code are read from
 * per-slot system properties; otherwise these queries go to the inherited adapter. On S7562, card
 * presence is derived from the SIM state. The class also fixes the intent extra keys, MMS
 * capability numbers and feature name for these models, and callers reach it as a lazily created
 * singleton.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import mifx.miui.msim.DualSimModels;

public class SamsungSimTelephony extends MsimCompatAdapter {
    /**
     * Extra key for the SIM id, replaced by model in the static block; if a model matched both
     * checks, the later "simnum" would win.
     */
    public static String simIdExtraKey = "sim_id";
    static {
        // Model特定
        if (DualSimModels.isModelI9192()) {
            simIdExtraKey = "subscription";
        }
        if (DualSimModels.isModelG3819D()) {
            simIdExtraKey = "simnum";
        }
    };
    
    private static SamsungSimTelephony instance = null;
    public synchronized static SamsungSimTelephony getInstance() {
        if (null == instance) {
            instance = new SamsungSimTelephony();
        }
        return instance;
    }
    
    /**
     * Sets SIM ids 0 and 1 and writes the same values into the static slot fields of
     * MsimMiuiUtilsDelegate.
     */
    private SamsungSimTelephony() {
        sim1Id = 0;
        sim2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    @Override
    public int getColorBySlot(int slotId) {
        if (DualSimModels.isModelS7572()) {
            Log.d("MsimMiuiUtils", "SamSungS7572 getSimState: slotId =" + slotId
                    + "state = " + SystemProperties.get("gsm.sim.state") + " state_1 = "
                    + SystemProperties.get("gsm.sim.state_1"));
            Log.d("MsimMiuiUtils", "isPlugInDsdsServiceImplExisted = " + hasPlugInDsdsService());
        }
        // On this path, slot 0 reads gsm.sim.state, slot 1 reads gsm.sim.state_1, and any other
        // slot leaves state null. The text is mapped to TelephonyManager SIM_STATE constants, so
        // "READY" gives SIM_STATE_READY, while null or an unlisted value gives SIM_STATE_UNKNOWN.
        if (hasPlugInDsdsService() && !DualSimModels.isModelS7572()) {
            String state = null;
            int status;
            if (slotId == 0) {
                state = SystemProperties.get("gsm.sim.state");
            } else if (slotId == 1) {
                state = SystemProperties.get("gsm.sim.state_1");
            } 
            if ("ABSENT".equals(state)) {
                status = TelephonyManager.SIM_STATE_ABSENT;
            } else if ("PIN_REQUIRED".equals(state)) {
                status = TelephonyManager.SIM_STATE_PIN_REQUIRED;
            } else if ("PUK_REQUIRED".equals(state)) {
                status = TelephonyManager.SIM_STATE_PUK_REQUIRED;
            } else if ("NETWORK_LOCKED".equals(state)) {
                status = TelephonyManager.SIM_STATE_NETWORK_LOCKED;
            } else if ("READY".equals(state)) {
                status = TelephonyManager.SIM_STATE_READY;
            } else {
                status = TelephonyManager.SIM_STATE_UNKNOWN;
            }
            Log.d("MsimMiuiUtils", "getSimState: slotId = " + slotId + " state = " + status);
            return status;
        } else {
            return super.getColorBySlot(slotId);
        }
    }
    
    @Override
    public String getSimOperator(int slotId) {
        // Uses the same property scheme as getColorBySlot with the numeric operator properties. An
        // empty value falls back to the first five characters of the subscriber id, so
        // "123450000000000" gives "12345".
        if (hasPlugInDsdsService() && !DualSimModels.isModelS7572()) {
            String operator = null;
            if (slotId == 0) {
                operator = SystemProperties.get("gsm.sim.operator.numeric");
            } else if (slotId == 1) {
                operator = SystemProperties.get("gsm.sim.operator.numeric_1");
            }

            if (null == operator || operator.length() == 0) {
                String subscriberId = getPhoneNumberBySlot(slotId);
                if (subscriberId != null && subscriberId.length() >= 5) {
                    operator = subscriberId.substring(0, 5);//前五位
                    Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + 
                            " operator(in subscriberId) = " + operator);
                    return operator;
                }
            } 
            Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slotId + 
                    " operator = " + operator);
            return operator;
        } else {
            return super.getSimOperator(slotId);
        }
    }
    
    @Override
    public boolean isSimInserted(int slotId) {
        // On S7562, presence comes from the inherited SIM state: anything other than ABSENT or
        // UNKNOWN counts as inserted, so a PIN_REQUIRED card reports true.
        if (DualSimModels.isModelS7562()) {
            boolean result;
            Log.d("MsimMiuiUtils", "isSimInserted delegate for slotId " + slotId);
            int simStatus = super.getColorBySlot(slotId);
            result =  simStatus != TelephonyManager.SIM_STATE_ABSENT &&
                    simStatus != TelephonyManager.SIM_STATE_UNKNOWN;
            return result;
        } else {
            return super.isSimInserted(slotId);
        }
    }
    
    // override put exts
    @Override
    public void putCallIntentExtra(Intent intent, int selectedSlot) {
        // simId
        MsimMiuiUtilsDelegate.putSlotExtra(intent, selectedSlot, "simId", 0, 1);
        // subscription
        MsimMiuiUtilsDelegate.putSlotExtra(intent, selectedSlot, "subscription", 0, 1);
    }
    
    /**
     * Fixed capability values for this adapter: subId 1 gives 18, while 0 and any other id give 2.
     */
    @Override
    public int getSlotForSubId(int subId) {
        return subId == 0 ? 2 :
                subId == 1 ? 18 : 2;
    }

    /**
     * Every slot uses the single feature name "enableMMS".
     */
    @Override
    public String getFeatureName(int slot) {
         return "enableMMS";
    }
    
    /**
     * Probes for the DSDS plug-in class by name on every call; only ClassNotFoundException counts
     * as the class being absent.
     */
    private boolean hasPlugInDsdsService() {
        boolean result = false;
        try {
            Class.forName("android.plugin.dsds.PlugInDsdsServiceImpl");
            result = true;
        } catch (ClassNotFoundException e) {
            // do nothing
        }
        return result;
    }

}
