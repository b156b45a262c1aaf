/*
 * Handles account-fragment events for ActivatingFragment. A pause turns off the task service's
 * notifications and signals the completion listener. "Next" either opens the activating dialog or
 * goes back to registration, and cancel does nothing.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

class FragmentCallbacks implements FragmentListener {
    final ActivatingFragment owner;

    FragmentCallbacks(ActivatingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFragmentPause(BaseAccountFragment fragment) {
        // taskService is null until the service connection delivers it and again after a
        // disconnect, hence the check.
        if (owner.taskService != null) {
            owner.taskService.setNotificationEnabled(false);
        }
        if (owner.completionListener != null)
            owner.completionListener.onReady();
    }

    @Override
    public void onFragmentNext(BaseAccountFragment fragment) {
        // A non-null password bundle opens the activating dialog. Null sends the user to
        // RegisterAccountActivity through a back-navigation intent built from the current one.
        Bundle bundle = owner.createPasswordBundle();
        if (bundle != null) {
            owner.showActivatingDialog(bundle);
        } else {
            Intent intent = AccountUtils.buildBackNavIntent(owner
                    .getActivity(), owner.getActivity().getIntent(),
                    RegisterAccountActivity.class);

            owner.startActivity(intent);
        }
    }

    @Override
    public void onFragmentCancel(BaseAccountFragment fragment) {
    }
}
