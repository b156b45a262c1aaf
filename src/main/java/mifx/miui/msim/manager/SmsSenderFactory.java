/*
 * Builds one SmsSender per process. It chooses the dual-SIM sender when
 * DualSimModels.supportDualSimCards() is true and the single-SIM sender otherwise.
 */
package mifx.miui.msim.manager;

import android.content.Context;
import android.util.Log;

import mifx.miui.msim.DualSimModels;

public class SmsSenderFactory {
	private static SmsSender instance;

	private SmsSenderFactory() {
	}

	/**
	 * Creation is lazy and synchronized, and the first caller's application context is used for
	 * the rest of the process.
	 */
	public static synchronized SmsSender getSmsSender(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			instance = createSmsSender(context);
		}

		return instance;
	}

	private static SmsSender createSmsSender(Context context) {
		SmsSender smsSender;
		if (DualSimModels.supportDualSimCards()) {
			Log.i("MiuiSmsManager", "use mtk sms manager");
			smsSender = new DualSimSmsSender(context);
		} else {
			Log.i("MiuiSmsManager", "use standard sms manager");
			// A constructor failure is logged and rethrown as IllegalStateException. getSmsSender
			// then throws, and instance stays null, so the next call tries again.
			try {
				smsSender = new SingleSimSmsSender(context);
			} catch (Exception e) {
				Log.e("MiuiSmsManager",
						"unable to init default sms manager", e);
				throw new IllegalStateException(
						"unable to init telephony manager ext", e);
			}
		}

		return smsSender;
	}
}
