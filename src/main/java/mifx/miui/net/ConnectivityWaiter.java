/*
 * Blocks a caller until the network is usable. onReceive completes a shared future when a
 * broadcast reports connectivity, and await returns once that future is set.
 */
package mifx.miui.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutionException;

class ConnectivityWaiter extends BroadcastReceiver {
	private final SettableFuture<Boolean> connectedResult = new SettableFuture<>();
	private final Context mContext;

	ConnectivityWaiter(Context context) {
		this.mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to false, which counts as connected.
		boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
		if (!noConnectivity) {
			Log.i("CloudManager", "connectivity resumed");
			this.connectedResult.setResult(true);
		}
	}

	public void await() throws InterruptedException, ExecutionException {
		// If the device is already connected, the future is completed here, so the following get
		// returns at once instead of waiting for a broadcast.
		if (CloudClient.isNetworkConnected(this.mContext)) {
			this.connectedResult.setResult(true);
		}
		this.connectedResult.get();
	}
}
