/*
 * Dual-slot adapter, created once on demand, that turns SMS and call-log sim ids into SimInfo sim
 * ids. Its constructor writes slots 0 and 1 into its own sim1Id and sim2Id, and also into
 * ObjectFactory's static firstSlot and secondSlot, so building it changes state held by that
 * class. Each lookup goes from the id to a slot via ObjectFactory, then to an ICC id via
 * getIccIdBySlot, then to a SimInfo record and its simId. It yields -1 when any step finds
 * nothing.
 */
package mifx.miui.msim.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.SimDetectorUtils;

public class DualSlotSmsAdapter extends MsimCompatAdapter {
	private static DualSlotSmsAdapter instance;

	/**
	 * Null until the first getSimSlotForContext call checks the SMS provider for an itemInfoid
	 * column; that answer is then reused for the singleton's lifetime.
	 */
	private Boolean hasItemInfoId = null; // lazy initialized

	private DualSlotSmsAdapter() {
		sim1Id = 0;
		sim2Id = 1;
		ObjectFactory.firstSlot = 0;
		ObjectFactory.secondSlot = 1;
	}

	public static synchronized DualSlotSmsAdapter getInstance() {
		if (instance == null) {
			instance = new DualSlotSmsAdapter();
		}
		return instance;
	}

	@Override
	public void putCallIntentExtra(Intent i, int miuiSimId) {
		ObjectFactory.putSlotExtra(i, miuiSimId, "com.android.phone.extra.slot", 0, 1);
	}

	@Override
	public int getMiuiSimIdByCalllogSimId(Context context, int localSmsSimId) {
		int slotId;
		// Uses 1 and 2 as the two slots' call-log ids, where the base class uses 0 and 1; a -1
		// result skips the SimInfo lookup and is returned as is.
		int miuiSimId = ObjectFactory.getSlotIdByCalllogSimId(context, localSmsSimId, 1, 2);
		if (miuiSimId != -1) {
			SimInfo info = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(miuiSimId));
			slotId = info == null ? -1 : (int) info.simId;
		} else {
			slotId = miuiSimId;
		}
		return slotId;
	}

	@Override
	public int getSimSlotForContext(Context context, int localSmsSimId) {
		int smsSlot0 = toLocalSmsSimId(0);
		int smsSlot1 = toLocalSmsSimId(1);
		if (hasItemInfoId == null) {
			hasItemInfoId = SimDetectorUtils.hasField(context, Telephony.Sms.CONTENT_URI, "itemInfoid");
		}
		// With the column present, the given id is first swapped for the network_type stored for
		// it in the itemInfo table before slot matching.
		int msimSlotId = hasItemInfoId ? queryNetworkType(context, localSmsSimId) : localSmsSimId;
		int miuiSimId = ObjectFactory.getSlotIdBySmsSimId(msimSlotId, smsSlot0, smsSlot1);
		if (miuiSimId != -1) {
			SimInfo info = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(miuiSimId));
			miuiSimId = info == null ? -1 : (int) info.simId;
		}
		return miuiSimId;
	}

	private int queryNetworkType(Context context, int localSmsSimId) {
		int savedNetworkType = localSmsSimId;
		Cursor c = null;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://mms-sms/itemInfo");
		String[] projection = { "network_type" };
		try {
			// Reads network_type from the row whose _id matches; with no row, a null cursor or any
			// exception, the input id comes back unchanged.
			String selection = "_id = '" + localSmsSimId + "'";
			c = resolver.query(uri, projection, selection, null, null);
			if (c != null && c.moveToFirst()) {
				savedNetworkType = c.getInt(0);
			}
		} catch (Exception e) {
			Log.e("MsimMiuiUtils", " query table ItemInfo exception ", e);
		} finally {
			if (c != null)
				c.close();
		}
		return savedNetworkType;
	}

	@Override
	public int getSlotForContext(Context context, int miuiSimId) {
		int slot = SimInfo.getSlotIdBySimId(context, miuiSimId);
		if (slot == -1) {
			Log.d("MsimMiuiUtils", "The sim card is not be inserted ," + "miuiSimId = " + miuiSimId);
			return slot;
		}
		int localSmsSimId = toLocalSmsSimId(slot);
		Log.d("MsimMiuiUtils", "getLocalSmsSimIdByMiuiSimId: miuiSimId = " + miuiSimId + " localSmsSimId = " + localSmsSimId);
		return localSmsSimId;
	}

	@Override
	public int toLocalSmsSimId(int i) {
		// Slot 0 gives SMS id 1 and slot 1 gives 2, anything else -1; for example, a SimInfo slot
		// of 1 makes getSlotForContext return 2.
		if (i == 0) {
			return 1;
		}
		if (i == 1) {
			return 2;
		}
		return -1;
	}
}
