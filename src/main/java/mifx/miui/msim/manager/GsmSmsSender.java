/*
 * Last-resort BaseSmsSender that sends through the android.telephony.gsm.SmsManager obtained once
 * in the constructor. Both send methods pass their arguments straight to that manager, without
 * splitting or checks.
 */
package mifx.miui.msim.manager;

import android.app.PendingIntent;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

class GsmSmsSender extends BaseSmsSender {

	private SmsManager smsManager;

	/**
	 * The constructor is package-private, so within the package BaseSmsSender.getInstance is what
	 * builds this class.
	 */
	GsmSmsSender() {
		smsManager = SmsManager.getDefault();
	}

	@Override
	public void sendTextMessage(String destinationAddress,
			String scAddress, String data, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		smsManager.sendTextMessage(destinationAddress, scAddress, data,
				sentIntent, deliveryIntent);
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		smsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts,
				sentIntents, deliveryIntents);
	}
}
