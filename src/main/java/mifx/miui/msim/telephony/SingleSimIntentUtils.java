/*
 * Singleton adapter that tags call intents with the slot under both the simId and
 * com.android.phone.extra.slot extras. Its constructor writes 0 and 1 into the base slot fields
 * and into the static slots of MsimMiuiUtilsDelegate.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;

public class SingleSimIntentUtils extends AbstractSimAdapter {
	private static SingleSimIntentUtils instance;

	private SingleSimIntentUtils() {
		primarySlot = 0;
		secondarySlot = 1;
		MsimMiuiUtilsDelegate.firstSlot = 0;
		MsimMiuiUtilsDelegate.secondSlot = 1;
	}

	public static synchronized SingleSimIntentUtils getInstance() {
		if (instance == null) {
			instance = new SingleSimIntentUtils();
		}
		return instance;
	}

	@Override
	public void putCallIntentExtra(Intent intent, int slotId) {
		MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId, "simId",
				0, 1);
		MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId,
				"com.android.phone.extra.slot", 0, 1);
	}

}
