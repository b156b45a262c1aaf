/*
 * Blocks a caller until the network is up: await completes the shared one-shot future at once if
 * CommonUtils reports a network, and otherwise waits for onReceive to complete it. Once the future
 * is set, later awaits return immediately.
 */
package miui.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import mifx.miui.util.CommonUtils;

class ConnectivityWaiter extends BroadcastReceiver {

    private final Context mContext;
    private final ResultFuture<Boolean> connectivityResult = new ResultFuture<Boolean>();

    ConnectivityWaiter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as connected.
        if (!intent.getBooleanExtra("noConnectivity", false)) {
            Log.i("CloudManager", "connectivity resumed");
            connectivityResult.setResult(true);
        }
    }

    public void await() throws InterruptedException, ExecutionException {
        if (CommonUtils.isNetworkAvailable(mContext)) {
            connectivityResult.setResult(true);
        }
        connectivityResult.get();
    }
}
