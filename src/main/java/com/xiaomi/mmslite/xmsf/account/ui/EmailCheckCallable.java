/*
 * Checks one email address as a Callable and returns a Bundle whose "result" int gives the
 * outcome. A malformed address is rejected locally with 2. A well-formed one goes to
 * CloudHelper.checkEmailAvailability, giving -1 plus the address under "data" when free. A taken
 * address gives 1, and so does a check that fails with a network or server error. Every outcome
 * other than -1 also puts an error message on the owner's email field through
 * setEmailTextOnUiThread.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.util.Patterns;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;

import java.io.IOException;
import java.util.concurrent.Callable;

import mifx.miui.net.exception.InvalidResponseException;

class EmailCheckCallable implements Callable<Bundle> {
    final EmailInputFragment owner;
    private String email;

    EmailCheckCallable(EmailInputFragment fragment, String email) {
        owner = fragment;
        this.email = email;
    }

    @Override
    public Bundle call() {
        Bundle result = new Bundle();
        // The format check comes first, so an address such as "abc@" never reaches the network.
        // Its code 2 also sets it apart from the 1 used for remote failures.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            result.putInt("result", 2);
            EmailInputFragment emailInputFragment = owner;
            emailInputFragment.setEmailTextOnUiThread(owner.emailField, owner.getString(R.string.micloud_error_email));
        } else {
            try {
                if (CloudHelper.checkEmailAvailability(email)) {
                    result.putInt("result", -1);
                    result.putString("data", email);
                } else {
                    result.putInt("result", 1);
                    EmailInputFragment emailInputFragment = owner;
                    emailInputFragment.setEmailTextOnUiThread(owner.emailField, owner.getString(R.string.email_already_be_used));
                }
            } catch (IOException e) {
                // Network and server failures share code 1 with a taken address; only the message
                // shown on the field tells them apart.
                e.printStackTrace();
                result.putInt("result", 1);
                EmailInputFragment emailInputFragment = owner;
                emailInputFragment.setEmailTextOnUiThread(owner.emailField, owner.getString(R.string.error_network));
            } catch (InvalidResponseException e) {
                e.printStackTrace();
                result.putInt("result", 1);
                EmailInputFragment emailInputFragment = owner;
                emailInputFragment.setEmailTextOnUiThread(owner.emailField, owner.getString(R.string.error_server));
            }
        }
        return result;
    }
}
