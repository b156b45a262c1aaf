/*
 * Click handler that opens the SMS composer addressed to the owning help view's number.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;

class ContactDialClickListener implements View.OnClickListener {
    final HelpView owner;

    ContactDialClickListener(HelpView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FinanceUtils.openSmsComposer(this.owner.mContext, this.owner.mNumber);
    }
}
