/*
 * Handles connectivity broadcasts for the transaction service. When the changed network's type
 * equals one of the two values read for slot 0 and slot 1, it stores that type in the service's
 * mNetworkType and posts mDataChangeRunnable. Broadcasts with any other action are ignored, and
 * other network types are only logged.
 */
package com.xiaomi.mms.msim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.mms.LogTag;
import com.xiaomi.common.library.CommonConfig;

import mifx.miui.msim.manager.SmsSenderFactory;

class ConnectivityReceiver extends BroadcastReceiver {
    final TransactionService service;

    ConnectivityReceiver(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (CommonConfig.verbose && networkInfo != null) {
                Log.d("TransactionService", networkInfo.toString());
                Log.d("TransactionService", intent.toString());
                LogTag.verbose("android.net.conn.CONNECTIVITY_CHANGE networkType == " + networkInfo.getType());
            }
            // Both values come from getMaxSlots and are compared with the broadcast's network
            // type. A missing networkInfo extra never matches, so such a broadcast ends in the
            // ignore log.
            int slot0NetworkType = SmsSenderFactory.getSmsSender(context).getMaxSlots(0);
            int slot1NetworkType = SmsSenderFactory.getSmsSender(context).getMaxSlots(1);
            if (networkInfo != null && (networkInfo.getType() == slot0NetworkType || networkInfo.getType() == slot1NetworkType)) {
                // mNetworkType is set before posting because DataChangeRunnable reads it to query
                // the network.
                this.service.mNetworkType = networkInfo.getType();
                this.service.postRunnable(this.service.mDataChangeRunnable);
                return;
            }
            LogTag.verbose("ignore a none mobile mms status message.");
        }
    }
}
