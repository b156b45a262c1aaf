/*
 * BaseSmsSender built on android.telephony.SmsManager that sends every message as multipart.
 * sendTextMessage splits the body with divideMessage and wraps the single sent and delivery
 * intents into one-element lists, or leaves a list null when its intent is null. It then calls
 * sendMultipartTextMessage, which ReflectiveSmsSender overrides.
 */
package mifx.miui.msim.manager;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

class SdkSmsSender extends BaseSmsSender {
	protected SmsManager smsManager;

	static {
		// If SmsManager cannot be loaded, class initialization fails here; getInstance catches
		// that as a Throwable and falls back to GsmSmsSender.
		try {
			Class.forName("android.telephony.SmsManager");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	SdkSmsSender() {
		smsManager = SmsManager.getDefault();
	}

	public ArrayList<String> divideMessage(String body) {
		// The split uses the manager for the default SMS subscription, not the smsManager field.
		return SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())
				.divideMessage(body);
	}

	@Override
	public void sendTextMessage(String destinationAddress,
			String scAddress, String data, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		ArrayList<String> parts = divideMessage(data);
		ArrayList<PendingIntent> sentIntents = null;
		if (sentIntent != null) {
			sentIntents = new ArrayList<PendingIntent>();
			// Only one sent intent is supplied, even when the body splits into several parts.
			sentIntents.add(sentIntent);
		}

		ArrayList<PendingIntent> deliveryIntents = null;
		if (deliveryIntent != null) {
			deliveryIntents = new ArrayList<PendingIntent>();
			deliveryIntents.add(deliveryIntent);
		}

		sendMultipartTextMessage(destinationAddress, scAddress,
				parts, sentIntents, deliveryIntents);
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		// Each send goes through SmsManager.getDefault() rather than the cached smsManager field,
		// which ReflectiveSmsSender uses as its invoke target.
		SmsManager.getDefault().sendMultipartTextMessage(destinationAddress,
				scAddress, parts, sentIntents, deliveryIntents);
	}
}
