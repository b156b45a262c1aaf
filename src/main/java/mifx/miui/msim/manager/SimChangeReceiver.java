/*
 * Broadcast receiver that DualSimManager registers for itself; each delivery replaces the owner's
 * two cached SimInfo entries with freshly read ones. It writes the owner's package-private fields
 * directly, so later DualSimManager lookups use the new values.
 */
package mifx.miui.msim.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.common.library.CommonConfig;

import mifx.miui.msim.provider.SimInfo;

public class SimChangeReceiver extends BroadcastReceiver {
	final DualSimManager owner;

	public SimChangeReceiver(DualSimManager geminisimmanager) {
		owner = geminisimmanager;
	}

	// Reloads the SIM info of both slots whenever the SIM info changes.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is only logged. Any delivered intent triggers the reload, and which actions
		// arrive is set by DualSimManager's filter.
		if (CommonConfig.verbose)
			Log.i("GeminiSimManager", (new StringBuilder())
					.append("received broadcast: ").append(action).toString());

		// A slot whose read returns null becomes empty, so isReady turns false and
		// getInsertedSimCount drops.
		owner.slotOneInfo = SimInfo.getSimInfo(owner.mContext, DualSimManager.slotOne);
		owner.slotTwoInfo = SimInfo.getSimInfo(owner.mContext, DualSimManager.slotTwo);
	}
}
