/*
 * Dialog dismiss listener that runs a given Runnable when the dialog goes away; a null Runnable
 * makes dismissal a no-op.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

final class DismissRunnableListener implements
        DialogInterface.OnDismissListener {
    final Runnable callback;

    DismissRunnableListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.run();
        }
    }
}
