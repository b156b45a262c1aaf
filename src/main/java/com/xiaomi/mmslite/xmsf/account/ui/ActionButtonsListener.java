/*
 * Routes clicks on a fragment's three action buttons to that fragment's listener: first to
 * onFragmentPause, second to onFragmentNext, third to onFragmentCancel. Views are matched by
 * identity, so a click from any other view does nothing. A click also does nothing while the
 * fragment has no listener.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;
import android.widget.Button;

class ActionButtonsListener implements View.OnClickListener {
    final BaseAccountFragment fragment;
    final Button firstButton;
    final Button secondButton;
    final Button thirdButton;

    ActionButtonsListener(BaseAccountFragment fragment, Button button, Button button2, Button button3) {
        this.fragment = fragment;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
    }

    @Override
    public void onClick(View v) {
        if (v == firstButton) {
            if (fragment.listener != null) {
                fragment.listener.onFragmentPause(fragment);
            }
        } else if (v == secondButton) {
            if (fragment.listener != null) {
                fragment.listener.onFragmentNext(fragment);
            }
        } else if (v == thirdButton && fragment.listener != null) {
            fragment.listener.onFragmentCancel(fragment);
        }
    }
}
