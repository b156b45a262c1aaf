/*
 * Keeps the outer fragment's selectedAccount in step with the spinner. A selection stores the
 * account at that position of the accounts list, and clearing the selection sets it to null.
 */
package com.xiaomi.mms.privatemms;

import android.accounts.Account;
import android.view.View;
import android.widget.AdapterView;

class AccountSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final AntiSpamBaseFragment outer;

    AccountSpinnerSelectionListener(AntiSpamBaseFragment f) {
        outer = f;
    }

    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        outer.selectedAccount = (Account) outer.accounts.get(i);
    }

    public void onNothingSelected(AdapterView adapterview) {
        outer.selectedAccount = null;
    }
}
