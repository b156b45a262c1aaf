package com.xiaomi.mmslite.xmsf.account.ui;

/**
 * A sync status change, redrawn on the UI thread.
 */
class StatusRefreshRunnable implements Runnable {
    final SyncStatusListener listener;

    StatusRefreshRunnable(SyncStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.refreshSyncState();
    }
}
