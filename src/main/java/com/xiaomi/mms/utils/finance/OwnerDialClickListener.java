/*
 * Click handler that opens the SMS composer addressed to the owning relationship view's number.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;

class OwnerDialClickListener implements View.OnClickListener {
    final RelationshipView owner;

    OwnerDialClickListener(RelationshipView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FinanceUtils.openSmsComposer(this.owner.mContext, this.owner.mNumber);
    }
}
