/*
 * Singleton MsimCompatAdapter with slots fixed at 0 and 1 that answers call-log, MMS route and
 * feature queries from constants, with no vendor manager involved. getMiuiSimIdByCalllogSimId
 * passes the fixed 1 and 2 where DualSimMiuiUtils passes its main and sub phone types. It then
 * turns a found slot into a SimInfo id through getIccIdBySlot.
 */
package mifx.miui.msim.telephony;

import android.content.Context;

import mifx.miui.msim.provider.SimInfo;

public class SingleSimMiuiUtils extends MsimCompatAdapter {
	private static SingleSimMiuiUtils instance;

	private SingleSimMiuiUtils() {
		sim1Id = 0;
		sim2Id = 1;
		MsimMiuiUtilsDelegate.firstSlot = 0;
		MsimMiuiUtilsDelegate.secondSlot = 1;
	}

	public static synchronized SingleSimMiuiUtils getInstance() {
		if (instance == null) {
			instance = new SingleSimMiuiUtils();
		}
		return instance;
	}

	@Override
	public int getMiuiSimIdByCalllogSimId(Context context, int simId) {
		int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context,
				simId, 1, 2);
		if (slotId != -1) {
			SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
			if (simInfo == null) {
				return -1;
			} else {
				return (int) simInfo.simId;
			}
		}
		return slotId;
	}

	@Override
	public int getSlotForSubId(int subId) {
		// Only sub 1 gets 14; sub 0 and every other value get 2.
		if (subId == 0) {
			return 2;
		}
		if (subId == 1) {
			return 14;
		}
		return 2;
	}

	@Override
	public String getFeatureName(int subId) {
		if (subId == 0) {
			return "enableMMS";
		}
		if (subId == 1) {
			return "enableMMSExt";
		}
		return "enableMMS";
	}

}
