/*
 * Declares the per-slot telephony queries and the SMS insert that DualSimTelephonyManager and
 * SingleSimTelephonyManager implement; TelephonyManagerFactory chooses which one is used. Every
 * method except getPhoneCount takes a slot id.
 */
package mifx.miui.msim.manager;

import android.content.ContentResolver;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import mifx.miui.telephony.exception.IllegalDeviceException;

public interface SimTelephonyApi {
	public int getPhoneCount();

	public String getSimOperator(int slotId);

	public String getSimOperatorName(int slotId);

	public String getNetworkOperator(int slotId);

	public String getLine1Number(int slotId);

	public int getSimState(int slotId);

	public String getDeviceId2(int slotId);

	/**
	 * The dual-SIM implementation throws IllegalDeviceException when the ICCID is empty, while its
	 * getSimId returns such a value unchanged.
	 */
	public String getRequiredSimId(int slotId)
			throws IllegalDeviceException;

	public String getSimId(int slotId);

	public boolean isSimInserted(int slotId);

	public int getSimSlotState(int slotId);

	public String getDisplayName(int slotId);

	/** The color the system shows the SIM of the slot in, or 0 when the slot has none. */
	public int getColor(int slotId);

	public int getDataState(int slotId);

	public int getCallState(int slotId);

	public void listen(PhoneStateListener listener, int events, int slotId);

	public boolean isNetworkRoaming(int slotId);

	public String getCarrierName(int slotId);

	public boolean matchesSim(String number, int slotId);

	public String getSubscriberId(int slotId);

	/**
	 * The slot is the last argument, and the single-SIM implementation drops it when inserting.
	 */
	public Uri addSmsToUri(ContentResolver resolver, Uri uri,
			String address, String body, String subject,
			Long date, boolean read, boolean deliveryReport, long threadId,
			int slotId);


}
