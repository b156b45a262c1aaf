/*
 * Waits on a phone-check Future and hands the outcome to the UI thread of the handler's activity.
 * A Bundle result goes to RegisterResultRunnable2. An ExecutionException becomes error type 5, or
 * 6 when its cause is an IllegalDeviceException, and goes to ErrorResultRunnable. Interruption or
 * any other exception is only printed, so nothing reaches the UI in those cases.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import mifx.miui.telephony.exception.IllegalDeviceException;

class PhoneCheckRunnable implements Runnable {
    final RegisterEventHandler owner;
    final Future future;
    final PasswordInputFragment callback;

    PhoneCheckRunnable(RegisterEventHandler handler, Future future, PasswordInputFragment callback) {
        owner = handler;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // get() blocks until the check completes, so run() belongs on a worker thread, not the
            // UI thread.
            Bundle result = (Bundle) future.get();
            owner.activity.runOnUiThread(new RegisterResultRunnable2(this, result));
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            Log.e("RegisterAccountActivity", "error when check phone", e);
            int errorType = 5;
            if (e.getCause() instanceof IllegalDeviceException) {
                errorType = 6;
            }
            owner.activity.runOnUiThread(new ErrorResultRunnable(this, errorType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
