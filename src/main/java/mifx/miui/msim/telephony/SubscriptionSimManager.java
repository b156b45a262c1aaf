/*
 * Singleton whose constructor sets sim1Id, sim2Id and the static ObjectFactory slots to 0 and 1.
 * On N880G and N980 models it changes the subscription extra key. On N980 it also writes a second
 * call extra, and on N880G it shifts the first call-log id it passes.
 */
package mifx.miui.msim.telephony;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfo;

/**
 * Dual SIM implementation that passes the slot in the subscription call extra
 * and uses a model-specific key for the subscription extra.
 */
public class SubscriptionSimManager extends MsimCompatAdapter {
    /**
     * This initializer runs before the static block below because it appears first, so the model
     * overrides replace the default.
     */
    public static String subscriptionExtraKey = "subscription";

	private static SubscriptionSimManager instance;

	private SubscriptionSimManager() {
		super();
		sim1Id = 0;
		sim2Id = 1;
		ObjectFactory.firstSlot = 0;
		ObjectFactory.secondSlot = 1;
	}

	public static synchronized SubscriptionSimManager getInstance() {
		if (instance == null) {
			instance = new SubscriptionSimManager();
		}
		return instance;
	}
	
    static {
        // Runs once at class load. Both checks run, so if both models matched, sub_id would be the
        // final key.
        if (DualSimModels.isModelN880G()) {
        	subscriptionExtraKey = "mode_id";
        }
        if (DualSimModels.isModelN980()) {
        	subscriptionExtraKey = "sub_id";
        }
    }
    
	/**
	 * Any exception from the getSimOperator query is swallowed, leaving operator null so the
	 * subscriber-id fallback runs; for example, 460011234567890 gives 46001.
	 */
	@Override
	public String getSimOperator(int slotId){
		String operator = null;
		Object telephonyManager = getTelephonyManager(slotId);
		try{
			operator = ObjectFactory.getSimOperator(
					slotId, telephonyManager, "getSimOperator");
		}catch(Exception e){}
		if (operator == null || operator.length() == 0) {
			String iccid = getPhoneNumberBySlot(slotId);
			if (iccid != null && iccid.length() >= 5) {
				// The subscriber id starts with the 3-digit country code and
				// the 2-digit network code
				operator = iccid.substring(0, 5);
				Log.d("MsimMiuiUtils", "getSimOperator: slotId = "
						+ slotId + " operator(in subscriberId) = " + operator);
				return operator;
			}
		}
		Log.d("MsimMiuiUtils", "getSimOperator: slotId = "
				+ slotId + " operator = " + operator);
		return operator;
	}
	
	@Override
	public void putCallIntentExtra(Intent intent, int slotId) {
		ObjectFactory.putSlotExtra(intent, slotId, "subscription", 0, 1);
		// On N980 the same slot is also written under dial_widget_switched.
		if (DualSimModels.isModelN980()) {
			ObjectFactory.putSlotExtra(intent, slotId, "dial_widget_switched", 0, 1);
		}
	}

	@Override
	public int getMiuiSimIdByCalllogSimId(Context context, int callLogSimId) {
		int miuiSimId = ObjectFactory.getSlotIdByCalllogSimId(
				context, callLogSimId, DualSimModels.isModelN880G() ? 2 : 0, 1);
		if (miuiSimId != -1) {
			SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(miuiSimId));
			miuiSimId = (simInfo == null) ? -1 : (int) simInfo.simId;
		}
		return miuiSimId;
	}

}
