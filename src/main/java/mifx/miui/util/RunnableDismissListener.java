/*
 * Runs an optional Runnable when a dialog is dismissed; with a null callback, dismissal does
 * nothing.
 */
package mifx.miui.util;

import android.content.DialogInterface;

final class RunnableDismissListener implements DialogInterface.OnDismissListener {
    final Runnable callback;

    RunnableDismissListener(Runnable cb) {
        this.callback = cb;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.run();
        }
    }
}
