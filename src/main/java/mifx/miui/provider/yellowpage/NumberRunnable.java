/*
 * Wraps one YellowPageHelper.handleNumber call, keeping the context and number so that whichever
 * thread executes it can run the call later.
 */
package mifx.miui.provider.yellowpage;

import android.content.Context;

final class NumberRunnable implements Runnable {
    final Context context;
    final String number;

    NumberRunnable(Context context, String str) {
        this.context = context;
        this.number = str;
    }

    @Override
    public void run() {
        YellowPageHelper.handleNumber(this.context, this.number);
    }
}
