/*
 * Runs after a connectivity change to decide what happens to the service's pending transaction. It
 * looks up the network of type mNetworkType and derives a slot from the pending transaction's
 * mSimId. On a connected network it resumes the transaction; on a lost one it drops the
 * transaction for two specific reasons. It shares mPendingTransaction, mLastSimId and mRetryCount
 * with the service and the retry runnables.
 */
package com.xiaomi.mms.msim;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.mms.LogTag;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;

class DataChangeRunnable implements Runnable {
    final TransactionService service;

    DataChangeRunnable(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void run() {
        NetworkInfo networkInfo;
        // The manager is fetched on first use and cached on the service. If the system service is
        // unavailable, the run ends without touching any transaction.
        if (this.service.mConnMgr == null) {
            this.service.mConnMgr = (ConnectivityManager) this.service.getSystemService("connectivity");
        }
        if (this.service.mConnMgr == null) {
            LogTag.verbose("Data change callback mConnMgr == null");
            return;
        }
        // mNetworkType holds the type that the connectivity receiver stored before posting this
        // runnable.
        networkInfo = this.service.mConnMgr.getNetworkInfo(this.service.mNetworkType);
        if (networkInfo == null) {
            LogTag.verbose("Data change callback NetworkInfo == null");
            return;
        }
        // The slot defaults to 0 when nothing is pending. Otherwise the pending transaction's
        // mSimId is mapped to its slot and that slot is used.
        int i = 0;
        if (this.service.mPendingTransaction != null) {
            i = SimHelper.getSimManager(this.service).getSlotIdBySimId(this.service.mPendingTransaction.mSimId);
            Log.v("TransactionService", "mPendingTransaction is OK, AND SIM ID IS: " + i);
        } else {
            Log.v("TransactionService", "mPendingTransaction is null");
        }
        if (networkInfo.isConnected()) {
            // Only react when the connected network belongs to the pending transaction's slot
            if ((this.service.mPendingTransaction == null
                    || SimHelper.getSimManager(this.service).getSlotIdBySimId(this.service.mPendingTransaction.mSimId) == i)
                    && (i == 0 || 1 == i)) {
                // A slot id other than 0 or 1 skips the whole connected branch. With no SIM in
                // either slot, the run stops before the retry state is reset.
                SimTelephonyApi simState = TelephonyManagerFactory.getTelephonyManager(this.service);
                if (!simState.isSimInserted(0) && !simState.isSimInserted(1)) {
                    LogTag.verbose("Data change callback no sim inserted");
                    return;
                }
                // A connection resets the retry state: mLastSimId points at the SIM in slot i, the
                // count returns to zero, and a scheduled RetryRunnable is removed before
                // processing.
                this.service.mLastSimId = SimHelper.getSimManager(this.service).getSimIdBySlotId(i);
                this.service.mRetryCount = 0;
                synchronized (this) {
                    if (this.service.mHandler != null) {
                        this.service.mHandler.removeCallbacks(this.service.mRetryRunnable);
                    }
                }
                this.service.processPendingTransaction();
            }
        } else if (this.service.mPendingTransaction == null
                || SimHelper.getSimManager(this.service).getSlotIdBySimId(this.service.mPendingTransaction.mSimId) == i) {
            // While disconnected, only the reasons noSuchPdp and radioTurnedOff on the same
            // network type end the pending transaction: access$4700 gets it with both flags false,
            // then the field is cleared. Any other reason leaves the transaction in place.
            if (this.service.mNetworkType == networkInfo.getType() && "noSuchPdp".equals(networkInfo.getReason())) {
                LogTag.verbose("Network fail for no such pdp");
                TransactionService.access$4700(this.service, this.service.mPendingTransaction, false, false);
                this.service.mPendingTransaction = null;
            } else if (this.service.mNetworkType == networkInfo.getType() && "radioTurnedOff".equals(networkInfo.getReason())) {
                LogTag.verbose("Network fail for apn fail or radio turn off");
                TransactionService.access$4700(this.service, this.service.mPendingTransaction, false, false);
                this.service.mPendingTransaction = null;
            }
        }
    }
}
