/*
 * SimManager for single-SIM devices, where slot 0 and SIM id 0 are the only values. It reads the
 * SIM state from TelephonyManager on each call. isReady is always false, and both id mappings
 * return 0 whatever is passed.
 */
package mifx.miui.msim.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SingleSimManager implements SimManager {

	private Context mContext;

	public SingleSimManager(Context context) {
		mContext = context;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getInsertedSimCount() {
		int simCount = hasIccCard() ? 1 : 0;
		return simCount;
	}

	@Override
	public int getDefaultSlotId() {
		return hasIccCard() ? 0 : -1;
	}

	/**
	 * A card is in the slot in every state but unknown and absent.
	 */
	private boolean hasIccCard() {
		// This relies on SIM_STATE_UNKNOWN (0) and SIM_STATE_ABSENT (1) being the two lowest state
		// values.
		return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimState() > TelephonyManager.SIM_STATE_ABSENT;
	}

	@Override
	public int getSlotIdBySimId(int simId) {
		return 0;
	}

	@Override
	public int getSimIdBySlotId(int slotId) {
		return 0;
	}

}
