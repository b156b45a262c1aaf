/*
 * Picks one process-wide SMS sending strategy and declares the two send calls that every strategy
 * implements. getInstance builds the instance lazily on its first call and tries
 * ReflectiveSmsSender, then SdkSmsSender, then GsmSmsSender, keeping the first one whose
 * construction succeeds.
 */
package mifx.miui.msim.manager;

import android.app.PendingIntent;

import java.util.ArrayList;

public abstract class BaseSmsSender {
	private static BaseSmsSender instance;

	// Falls back to simpler senders when a platform API is not available.
	public static BaseSmsSender getInstance() {
		if (instance == null) {
			try {
				// Throwable is caught rather than Exception because a failing static initializer
				// in the subclass surfaces as an Error, ExceptionInInitializerError, and not as an
				// Exception.
				instance = new ReflectiveSmsSender();
			} catch (Throwable t1) {
				try {
					instance = new SdkSmsSender();
				} catch (Throwable t2) {
					instance = new GsmSmsSender();
				}
			}
		}
		return instance;
	}

	public abstract void sendTextMessage(String destinationAddress,
			String scAddress, String data, PendingIntent sentIntent,
			PendingIntent deliveryIntent);

	public abstract void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents);

}
