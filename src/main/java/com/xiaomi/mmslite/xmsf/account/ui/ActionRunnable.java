/*
 * Wraps a call to the form's performCheck so it can be posted or scheduled as a Runnable.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

class ActionRunnable implements Runnable {
    final PasswordInputFragment form;

    ActionRunnable(PasswordInputFragment form) {
        this.form = form;
    }

    @Override
    public void run() {
        this.form.performCheck();
    }
}
