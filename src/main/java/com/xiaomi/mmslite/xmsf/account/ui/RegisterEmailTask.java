/*
 * Registers an account by email in the background while dialog 3 is shown. Afterwards it dismisses
 * the dialogs and either runs the success action or shows a registration error.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.AsyncTask;

import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;

import java.io.IOException;

import mifx.miui.net.exception.InvalidResponseException;

class RegisterEmailTask extends AsyncTask<String, Void, Integer> {
    final RegisterAccountActivity activity;
    private Runnable successAction;

    RegisterEmailTask(RegisterAccountActivity activity, Runnable successAction) {
        this.activity = activity;
        this.successAction = successAction;
    }

    protected Integer doInBackground(String... params) {
        // -1 means success; 2 marks an IO failure and 3 an invalid server response, and both reach
        // showRegError.
        int errorCode = -1;
        // Expects the email first and the password second; with fewer params the index throws
        // outside the try block.
        String email = params[0];
        String password = params[1];
        try {
            this.activity.addEmailAccount(CloudHelper.regByEmail(email, password), email, password);
            errorCode = -1;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = 2;
        } catch (InvalidResponseException e2) {
            e2.printStackTrace();
            errorCode = 3;
        }
        return errorCode;
    }

    protected void onPreExecute() {
        this.activity.showDialog(3);
    }

    protected void onPostExecute(Integer errorCode) {
        this.activity.dismissDialogs();
        if (errorCode.intValue() == -1) {
            this.successAction.run();
        } else {
            this.activity.showRegError(errorCode.intValue());
        }
    }
}
