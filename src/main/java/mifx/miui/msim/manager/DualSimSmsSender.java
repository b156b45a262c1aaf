package mifx.miui.msim.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import mifx.miui.msim.MsimMiuiUtils;

/**
 * Forwards every operation, with its slot or SIM index, to MsimMiuiUtils.
 */
class DualSimSmsSender implements SmsSender {
	private Context mContext;

	public DualSimSmsSender(Context context) {
		mContext = context;
	}

	@Override
	public void sendTextMessage(int slotId, String destinationAddress,
								String scAddress, String data, PendingIntent sentIntent,
								PendingIntent deliveryIntent) {
		MsimMiuiUtils.getInstance().showSimNotification(destinationAddress,
				scAddress, data, sentIntent, deliveryIntent, slotId);
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts, int slotId,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		MsimMiuiUtils.getInstance().showMultiSimNotification(
				destinationAddress, scAddress, parts,
				sentIntents, deliveryIntents, slotId);
	}

	@Override
	public String getSmsTag() {
		// Gives the slot tag key, where the single-SIM sender returns null.
		return MsimMiuiUtils.simSlotKey;
	}

	@Override
	public String getSimColumnName() {
		return MsimMiuiUtils.simIdKey;
	}

	@Override
	public String getSimIdColumn() {
		return MsimMiuiUtils.simIdKey;
	}

	@Override
	public int getMaxSlots(int simIndex) {
		return MsimMiuiUtils.getInstance().getSlotForSubId(simIndex);
	}

	@Override
	public void clearSimState(int slotId) {
		MsimMiuiUtils.getInstance().setDefaultSlot(slotId);
	}

	@Override
	public int startMmsFeature(ConnectivityManager cm, int simIndex) {
		return MsimMiuiUtils.getInstance()
				.getDataConnectionState(cm, simIndex);
	}

	@Override
	public int stopMmsFeature(ConnectivityManager cm, int simIndex) {
		return MsimMiuiUtils.getInstance()
				.getNetworkTypeForSlot(cm, simIndex);
	}

	@Override
	public boolean requestRouteToMmsHost(ConnectivityManager cm, int simIndex, int feature) {
		return MsimMiuiUtils.getInstance()
				.setDataEnabledForSlot(cm, simIndex, feature);
	}
}
