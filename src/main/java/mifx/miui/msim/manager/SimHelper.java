/*
 * Static helpers that work out which slot and SIM id an intent refers to, backed by one lazily
 * built SimManager. getSimId goes through getSlotId, and both fall back to the manager's default
 * slot when the intent yields no slot.
 */
package mifx.miui.msim.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.MsimMiuiUtils;

public class SimHelper {
	private static SimManager simManager;

	private SimHelper() {
	}

	/**
	 * On single-SIM builds slotId stays 0. On dual-SIM builds an intent without a slot, which
	 * reads as -1, is logged and replaced by getDefaultSlotId, and that can itself be -1 when no
	 * SIM is present.
	 */
	public static int getSlotId(Context context, Intent intent) {
		int slotId = 0;
		if (DualSimModels.supportDualSimCards()) {
			slotId = MsimMiuiUtils.getInstance().getSlotFromIntent(intent);
			if (slotId == -1) {
				Log.e("MiuiSimManager", (new StringBuilder())
						.append("getSlotIdByIntent : cannot get slotId  slotId = ")
						.append(slotId).append("       intent=")
						.append(intent).toString());
			}
		}

		if (slotId == -1)
			slotId = getSimManager(context).getDefaultSlotId();
		return slotId;
	}

	public static int getSimId(Context context, Intent intent) {
		int simId = -1;
		int slotId = getSlotId(context, intent);
		// For example, a slot of -1 skips the lookup, simId stays -1 and is then set to 0; so the
		// result is never negative.
		if (slotId >= 0)
			simId = getSimManager(context).getSimIdBySlotId(slotId);
		if (simId < 0)
			simId = 0;
		return simId;
	}

	/**
	 * The method is synchronized so that only one manager is ever built. The application context
	 * is stored so the cached manager does not hold the caller's context.
	 */
	public static synchronized SimManager getSimManager(Context context) {
		if (simManager == null) {
			simManager = createSimManager(context.getApplicationContext());
		}
		return simManager;
	}

	private static SimManager createSimManager(Context applicationContext) {
		SimManager simManager;
		if (DualSimModels.supportDualSimCards()) {
			simManager = new DualSimManagerAdapter(applicationContext);
		} else {
			Log.i("MiuiSimManager", "use standard sim manager");
			simManager = new SingleSimManager(applicationContext);
		}
		return simManager;
	}

}
