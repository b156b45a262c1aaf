package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

import com.xiaomi.mmslite.xmsf.account.ActivateService;

/**
 * The user agrees to the activation SMS: the SIM is activated and the provider's sync turned on.
 */
class ActivateYesListener implements DialogInterface.OnClickListener {
    final CheckResultListener holder;

    ActivateYesListener(CheckResultListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivateService.startActivate(holder.fragment.getActivity(), holder.simIndex, true);
        holder.fragment.setAuthoritySync(holder.account, holder.authToken, true);
        holder.fragment.refreshSyncState();
    }
}
