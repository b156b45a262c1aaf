/*
 * Declares the per-slot telephony operations a dual-SIM implementation must supply. These cover
 * reading SIM state, operator, number, identifiers, signal and radio status by slot index, and
 * mapping between slots, subscription ids and call-log SIM ids. They also cover posting SIM
 * notifications, toggling data and tagging call intents with a slot. Callers pass the slot number
 * to each method, and the interface holds no state beyond one constant.
 */
package mifx.miui.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;

import com.miui.mmslite.R;

import java.util.ArrayList;

public interface DualSimTelephony {
	public void showMultiSimNotification(String field, String text, ArrayList<String> infos, ArrayList<PendingIntent> pendings, ArrayList<PendingIntent> clears, int id);
	public void showSimNotification(String field, String text, String info, PendingIntent pending, PendingIntent clear, int id);
	public int getDataConnectionState(ConnectivityManager cm, int slot);
	public int getNetworkTypeForSlot(ConnectivityManager cm, int slot);
	public boolean isSlotActive(int slot);
	public int getSlotForSubId(int subId);
	public boolean setDataEnabledForSlot(ConnectivityManager cm, int slot, int state);
	public void listenPhoneState(PhoneStateListener listener, int state, int slot);
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this
	 * array. Index 0 holds the first slot's icon and index 1 the second, so it covers slots 0 and
	 * 1 only.
	 */
	public int[] simIconResIds = {R.drawable.sim_icon_slot1, R.drawable.sim_icon_slot2};
	public int	getSimStateBySlot(int slot);
	public String getOperatorNameBySlot(int slot);
	public String getPhoneNumberBySlot(int slot);
	public String getSubscriberIdBySlot(int slot);
	public String getSimSerialBySlot(int slot);
	public boolean isSlotRadioOn(int slot);
	public int getSignalLevelBySlot(int slot);
	public String getIccIdBySlot(int slot);
	public int getSubIdBySlot(int slot);
	public void setDefaultSlot(int slot);
	public int getColorBySlot(int slot);
	public String getDeviceId(int slot);
	public int getSimIdForCalllog(Context context, int simId);
	public int getMiuiSimIdByCalllogSimId(Context context, int simId);
	public String getSimOperator(int slot);
	public int getSlotFromIntent(Intent intent);
	public int getSimSlotForContext(Context context, int slot);
	public boolean isSimInserted(int slot);
	public boolean isSimAvailableForNumber(String number, int slot);
	public int getSlotForContext(Context context, int slot);
	public void putCallIntentExtra(Intent intent, int slot);
}
