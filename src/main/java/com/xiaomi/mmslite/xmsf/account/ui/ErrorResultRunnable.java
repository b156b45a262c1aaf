/*
 * Closes the dialogs of the activity reached through the phone-check host's owner, then shows the
 * registration error for the stored result code.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

class ErrorResultRunnable implements Runnable {
    final PhoneCheckRunnable host;
    final int resultCode;

    ErrorResultRunnable(PhoneCheckRunnable host, int resultCode) {
        this.host = host;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        this.host.owner.activity.dismissDialogs();
        this.host.owner.activity.showRegError(this.resultCode);
    }
}
