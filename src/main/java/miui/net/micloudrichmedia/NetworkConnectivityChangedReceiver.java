/*
 * On each connectivity broadcast, recomputes the chunk size for the current network and writes it
 * into the shared Utils, so an upload in progress uses it for its next chunk.
 */
package miui.net.micloudrichmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkConnectivityChangedReceiver extends BroadcastReceiver {
    final Utils utils;

    NetworkConnectivityChangedReceiver(Utils utils) {
        this.utils = utils;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        utils.mCurrentUploadChunk = utils.getChunkSize(context);
    }
}
