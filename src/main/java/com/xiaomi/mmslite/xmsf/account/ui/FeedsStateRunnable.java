package com.xiaomi.mmslite.xmsf.account.ui;

class FeedsStateRunnable implements Runnable {
    final MasterSyncRunnable owner;

    FeedsStateRunnable(MasterSyncRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs setFeedsState on the owner's fragment whenever this is executed.
        this.owner.fragment.setFeedsState();
    }
}
