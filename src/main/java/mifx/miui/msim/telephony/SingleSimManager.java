/*
 * Singleton that sets slots 0 and 1 in its inherited fields and in ObjectFactory. It writes the
 * call slot under both the subscription and com.android.phone.extra.original keys.
 */
package mifx.miui.msim.telephony;

import android.content.Intent;

public class SingleSimManager extends SimTelephonyBase {
	private static SingleSimManager instance;

	private SingleSimManager() {
		super();
		firstSimSlot = 0;
		secondSimSlot = 1;
		ObjectFactory.firstSlot = 0;
		ObjectFactory.secondSlot = 1;
	}

	public static synchronized SingleSimManager getInstance() {
		if (instance == null) {
			instance = new SingleSimManager();
		}
		return instance;
	}
	
	@Override
	public void putCallIntentExtra(Intent intent, int slotId) {
		ObjectFactory.putSlotExtra(intent, slotId, "subscription", 0, 1);
		ObjectFactory.putSlotExtra(intent, slotId, "com.android.phone.extra.original", 0, 1);
	}
}
