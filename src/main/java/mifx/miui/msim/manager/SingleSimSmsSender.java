package mifx.miui.msim.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.xiaomi.common.library.CommonConfig;

import java.util.ArrayList;

/**
 * Delegates to the shared BaseSmsSender picked by its fallback chain. The slot given to
 * sendTextMessage is not consulted.
 */
class SingleSimSmsSender implements SmsSender {
	private BaseSmsSender smsSender = BaseSmsSender.getInstance();
	
	public SingleSimSmsSender(Context context1){
	}

	@Override
	public void sendTextMessage(int slotId, String destinationAddress,
								String scAddress, String data,
								PendingIntent sentIntent, PendingIntent deliveryIntent) {
		smsSender.sendTextMessage(destinationAddress, scAddress, data,
				sentIntent, deliveryIntent);
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
										 String scAddress, ArrayList<String> parts, int slotId,
										 ArrayList<PendingIntent> sentIntents,
										 ArrayList<PendingIntent> deliveryIntents) {
		if (CommonConfig.verbose)
			Log.i("SingleSimMiuiSmsManager",
					(new StringBuilder())
							.append("sendMultipartTextMessage    simIndex = ")
							.append(slotId).append("      mSmsManager=")
							.append(smsSender.getClass().getName()).toString());
		// Only slot 0 is sent. Any other slot, including -1, is logged and dropped, and the sent
		// and delivery intents are not fired.
		if (slotId >= 0 && slotId < 1) {
			smsSender.sendMultipartTextMessage(destinationAddress, scAddress,
					parts, sentIntents, deliveryIntents);
		} else {
			Log.i("SingleSimMiuiSmsManager",
					(new StringBuilder())
							.append("sendMultipartTextMessage    simIndex = ")
							.append(slotId).append("     Can not send mms text message...").toString());
		}
	}

	@Override
	public int getMaxSlots(int simIndex) {
		return 2;
	}
	@Override
	public void clearSimState(int slotId) {
	}

	@Override
	public int startMmsFeature(ConnectivityManager cm, int slotId) {
		// Network type 0 is ConnectivityManager.TYPE_MOBILE with the "enableMMS" feature. The slot
		// plays no part.
		return cm.startUsingNetworkFeature(0, "enableMMS");
	}

	@Override
	public int stopMmsFeature(ConnectivityManager cm, int slotId) {
		return cm.stopUsingNetworkFeature(0, "enableMMS");
	}

	@Override
	public boolean requestRouteToMmsHost(ConnectivityManager cm, int simIndex, int feature) {
		return cm.requestRouteToHost(2, simIndex);
	}

	@Override
	public String getSmsTag() {
		// No slot tag on single-SIM devices. The dual-SIM sender returns MsimMiuiUtils.simSlotKey
		// instead.
		return null;
	}

	@Override
	public String getSimColumnName() {
		return null;
	}

	@Override
	public String getSimIdColumn() {
		return null;
	}
}
