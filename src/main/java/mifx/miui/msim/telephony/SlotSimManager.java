package mifx.miui.msim.telephony;

import android.content.Intent;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfoUtils;

/**
 * Dual SIM implementation that passes the slot in the
 * com.android.phone.extra.slot call extra.
 */
public class SlotSimManager extends AbstractSimAdapter {

	/**
	 * toLocalSimId returns these on most models, so the local index here is 1-based: slot 0
	 * gives 1, slot 1 gives 2.
	 */
	public static int slotIdOne = 1;
	public static int slotIdTwo = 2;

	private static SlotSimManager instance;

	private SlotSimManager() {
		primarySlot = 0;
		secondarySlot = 1;
		ObjectFactory.firstSlot = 0;
		ObjectFactory.secondSlot = 1;
	}

	public static synchronized SlotSimManager getInstance() {
		if (instance == null) {
			instance = new SlotSimManager();
		}
		return instance;
	}
	
	@Override
	public void putCallIntentExtra(Intent intent, int slotId) {
		ObjectFactory.putSlotExtra(intent, slotId, "com.android.phone.extra.slot", 0, 1);
	}

	@Override
	public int toLocalSimId(int slot) {
		// On these two models the local index comes from the SIM serial through SimInfoUtils, not
		// from the slot number.
		if (DualSimModels.isModelA789() || DualSimModels.isModelA850()) {
			String uim_sn = getSimSerialNumber(slot);
			return SimInfoUtils.getSlotBySerial(uim_sn);
		} else if (slot == 0) {
			return slotIdOne;
		} else if (slot == 1) {
			return slotIdTwo;
		} else {
			return -1;
		}
	}
}
