package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

/**
 * The SMS offer closed: the switch shows the real sync state again.
 */
class ActivateNoListener implements DialogInterface.OnDismissListener {
    final CheckResultListener holder;

    ActivateNoListener(CheckResultListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        holder.fragment.refreshSyncState();
    }
}
