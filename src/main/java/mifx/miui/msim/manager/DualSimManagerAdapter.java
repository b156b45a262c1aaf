/*
 * Exposes DualSimManager through the SimManager interface by forwarding each call to its
 * singleton. Every method calls DualSimManager.getInstance, so if nothing has built that singleton
 * yet, the first call here builds it with the stored context.
 */
package mifx.miui.msim.manager;

import android.content.Context;

public class DualSimManagerAdapter implements SimManager {
	
	private Context mContext;

	public DualSimManagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public boolean isReady() {
		return DualSimManager.getInstance(mContext).isReady();
	}

	@Override
	public int getInsertedSimCount() {
		return DualSimManager.getInstance(mContext).getInsertedSimCount();
	}

	@Override
	public int getDefaultSlotId() {
		return DualSimManager.getInstance(mContext).getDefaultSlotId();
	}

	@Override
	public int getSlotIdBySimId(int simId) {
		return DualSimManager.getInstance(mContext).getSlotIdBySimId(simId);
	}

	@Override
	public int getSimIdBySlotId(int slotId) {
		return DualSimManager.getInstance(mContext).getSimIdBySlotId(slotId);
	}

}
