/*
 * Receives SMS broadcasts and passes each one to the parent's privileged handling. When the
 * system-priority preference is on (true by default), it then stops the ordered broadcast and
 * unregisters the app's SMS observer.
 */
package com.android.mms.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;

public class HighPrivilegedSmsReceiver extends SmsReceiver {

	private static final String TAG = "MMS.XXLL";

	private static boolean CAN_RECEIVE = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "HighPrivilegedSmsReceiver  onReceive  intent="
				+ intent.toString());
		onReceiveWithPrivilege(context, intent, true);
		if (MmsPreferenceManager.getMmsSharedPreferences(context)
				.getBoolean("pref_key_system_mms_priority", true)) {
			Log.i(TAG,
					"HighPrivilegedSmsReceiver  onReceive  abortBroadcast...");
			// Aborting stops lower-priority receivers from getting this ordered broadcast.
			abortBroadcast();
			MmsApp.getInstance(MmsApp.getApplication())
					.unregisterSmsObserver(MmsApp.getApplication());
		}
	}

	@SuppressWarnings("unused")
	private static boolean shouldIgnoreReceiveAction() {
		// Returns true only when Build.MODEL matches an entry in the array, ignoring case.
		boolean bIgnore = true;
		String[] arrayOfString = new String[1];
		arrayOfString[0] = "Lenovo K900";
		for (String str : arrayOfString) {

			if (Build.MODEL.equalsIgnoreCase(str)) {
				return bIgnore;
			}

		}
		bIgnore = false;
		return bIgnore;
	}

}
