/*
 * Builds one SimTelephonyApi per process: the dual-SIM or the single-SIM implementation, depending
 * on DualSimModels.supportDualSimCards().
 */
package mifx.miui.msim.manager;

import android.content.Context;
import android.util.Log;

import mifx.miui.msim.DualSimModels;

public class TelephonyManagerFactory {
	private static SimTelephonyApi instance;

	private TelephonyManagerFactory() {
	}

	public static synchronized SimTelephonyApi getTelephonyManager(
			Context context) {
		if (instance == null) {
			// When the context has no application context, the given context itself is used.
			context = context.getApplicationContext() == null ? context
					: context.getApplicationContext();

			instance = createTelephonyManager(context);
		}

		return instance;
	}

	private static SimTelephonyApi createTelephonyManager(Context applicationContext) {
		SimTelephonyApi telephonyManager;
		if (DualSimModels.supportDualSimCards()) {
			telephonyManager = new DualSimTelephonyManager(applicationContext);
		} else {
			Log.i("MiuiTelephonyManager", "use standard telephony manager");
			try {
				telephonyManager = new SingleSimTelephonyManager(applicationContext);

			} catch (Exception e) {
				Log.e("MiuiTelephonyManager",
						"unable to init default telephony manager", e);
				// On failure null is returned, so instance stays null; getTelephonyManager returns
				// null this time and tries again on its next call.
				telephonyManager = null;
			}
		}
		return telephonyManager;
	}

}
