/*
 * First-choice BaseSmsSender. It extends SdkSmsSender and replaces only multipart sending with a
 * reflective call to an extended SmsManager overload. The static block resolves that Method once.
 * If the overload is absent, the block throws, class initialization fails, and
 * BaseSmsSender.getInstance falls back to SdkSmsSender.
 */
package mifx.miui.msim.manager;

import android.app.PendingIntent;

import java.lang.reflect.Method;
import java.util.ArrayList;

class ReflectiveSmsSender extends SdkSmsSender {
	private static Method sendMultipartMethod;

	// Looks up the extended sendMultipartTextMessage overload that takes
	// an extra boolean and three int arguments.
	static {
		try {
			Class<?> cls = Class.forName("android.telephony.SmsManager");
			sendMultipartMethod = cls.getMethod(
					"sendMultipartTextMessage",
					new Class[] { String.class, String.class, ArrayList.class,
							ArrayList.class, ArrayList.class, boolean.class,
							int.class, int.class, int.class});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	ReflectiveSmsSender() {
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		try {
			// The extra arguments are passed as false and three zeros. Single-part sends also
			// arrive here, because SdkSmsSender.sendTextMessage goes through
			// sendMultipartTextMessage. Any reflection or invocation failure is rethrown as an
			// unchecked RuntimeException.
			sendMultipartMethod.invoke(smsManager, new Object[] {
					destinationAddress, scAddress, parts, sentIntents,
					deliveryIntents, Boolean.valueOf(false),
					Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
