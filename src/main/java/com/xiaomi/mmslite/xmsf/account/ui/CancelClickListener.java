/*
 * Dialog click that asks the welcome fragment's listener to skip login; it does nothing while that
 * listener is null.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final WelcomeFragment holder;

    CancelClickListener(WelcomeFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (holder.listener != null) {
            holder.listener.skipLogin();
        }
    }
}
