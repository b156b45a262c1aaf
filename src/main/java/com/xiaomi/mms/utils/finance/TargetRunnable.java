/*
 * Wraps an AbstractContactListener so its refreshView can be posted as a Runnable.
 */
package com.xiaomi.mms.utils.finance;

class TargetRunnable implements Runnable {
    final AbstractContactListener target;

    TargetRunnable(AbstractContactListener listener) {
        target = listener;
    }

    public void run() {
        target.refreshView();
    }
}
