/*
 * Caches the SimInfo of the two slots in a process-wide singleton and answers slot, SIM id and
 * display-name lookups from that cache. The constructor loads both slots and then registers a
 * SimChangeReceiver. That receiver overwrites the package-private slotOneInfo and slotTwoInfo
 * fields on every delivery, so the two classes share this state. A null SimInfo means the slot has
 * no entry, and lookups for that slot return -1 or null.
 */
package mifx.miui.msim.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashSet;

import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.telephony.IMiuiSimChangeListener;

public class DualSimManager {
	
	/**
	 * These constants are package-visible so that SimChangeReceiver reloads exactly the same two
	 * slots that the constructor loads.
	 */
	static final int slotOne = MsimMiuiUtils.SLOT_ZERO;
	static final int slotTwo = MsimMiuiUtils.SLOT_ONE;
	private static DualSimManager instance;
	private final HashSet<IMiuiSimChangeListener> mChangeListeners = com.google.android.collect.Sets
			.newHashSet();
	final Context mContext;
	SimInfo slotOneInfo;
	SimInfo slotTwoInfo;
	private BroadcastReceiver mReceiver = new SimChangeReceiver(this);

	private DualSimManager(Context context) {
		// The application context is stored because the singleton and its registered receiver live
		// as long as the process, not as long as the calling component.
		mContext = context.getApplicationContext();
		slotOneInfo = SimInfo.getSimInfo(mContext, slotOne);
		slotTwoInfo = SimInfo.getSimInfo(mContext, slotTwo);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.miui.selterix.action.SIM_INFO_UPDATE");

		// Both slots are loaded before registration, so the fields already hold their first values
		// when any broadcast can replace them.
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * The context of the first caller builds the instance, and contexts passed on later calls are
	 * ignored.
	 */
	public static DualSimManager getInstance(Context context) {
		if (instance == null) {
			instance = new DualSimManager(context);
		}

		return instance;
	}

	/**
	 * This is true only when both slots have SimInfo, so a phone with one SIM reads as not ready.
	 */
	public boolean isReady() {
		return slotOneInfo != null && slotTwoInfo != null;
	}

	/**
	 * The result counts the non-null slot entries, so it is always 0, 1 or 2.
	 */
	public int getInsertedSimCount() {
		ArrayList<SimInfo> simInfos = new ArrayList<SimInfo>();

		if (slotOneInfo != null) {
			simInfos.add(slotOneInfo);
		}

		if (slotTwoInfo != null) {
			simInfos.add(slotTwoInfo);
		}

		return simInfos.size();
	}

	/**
	 * The first slot is preferred: with both loaded the method returns slotOneInfo.slotId, and
	 * with neither loaded it returns -1.
	 */
	public int getDefaultSlotId() {
		if (slotOneInfo != null) {
			return slotOneInfo.slotId;
		} else if (slotTwoInfo != null) {
			return slotTwoInfo.slotId;
		} else {
			return -1;
		}
	}

	/**
	 * The slots are checked in order, and the method returns the slot constant, not the SimInfo's
	 * own slotId; it returns -1 when no slot matches.
	 */
	public int getSlotIdBySimId(int simId) {
		if (slotOneInfo != null && simId == slotOneInfo.simId) {
			return slotOne;
		} else if (slotTwoInfo != null && simId == slotTwoInfo.simId) {
			return slotTwo;
		} else {
			return -1;
		}
	}

	public int getSimIdBySlotId(int slotId) {
		if (slotId == slotOne) {
			if (slotOneInfo != null) {
				// simId is cast to int to fit the return type.
				return (int) slotOneInfo.simId;
			}
		} else if (slotId == slotTwo) {
			if (slotTwoInfo != null) {
				return (int) slotTwoInfo.simId;
			}
		}

		return -1;
	}

	/**
	 * When the cached display name is null, the slot's SimInfo is read again and stored. If that
	 * read returns null, the slot stays cleared and null is returned. A slot with no cached
	 * SimInfo is not reloaded and gives null.
	 */
	public String getDisplayName(int slotId) {
		if (slotId == slotOne) {
			if (slotOneInfo != null) {
				if (slotOneInfo.mDisplayName == null)
					slotOneInfo = SimInfo.getSimInfo(mContext, slotOne);
				if (slotOneInfo == null)
					return null;
				return slotOneInfo.mDisplayName;
			}
		} else if (slotId == slotTwo) {
			if (slotTwoInfo != null) {
				if (slotTwoInfo.mDisplayName == null)
					slotTwoInfo = SimInfo.getSimInfo(mContext, slotTwo);
				if (slotTwoInfo == null)
					return null;
				return slotTwoInfo.mDisplayName;
			}
		}

		return null;
	}
}
