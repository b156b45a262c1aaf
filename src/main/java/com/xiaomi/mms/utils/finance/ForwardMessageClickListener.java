/*
 * Click handler that opens the new-message screen as a forward. It is prefilled with the
 * recommendation text from resources and the owning help view's number, and flagged as forwarded
 * and as not from a private message.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Intent;
import android.view.View;

import com.android.mms.ui.NewMessageActivity;
import com.miui.mmslite.R;

class ForwardMessageClickListener implements View.OnClickListener {
    final HelpView owner;

    ForwardMessageClickListener(HelpView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.owner.mContext, NewMessageActivity.class);
        intent.putExtra("forwarded_message", true);
        intent.putExtra("orig_message_is_private", false);
        intent.putExtra("sms_body", this.owner.mContext.getResources().getString(R.string.save_user_recommend_advice));
        intent.putExtra("forward_number", this.owner.mNumber);
        this.owner.mContext.startActivity(intent);
    }
}
