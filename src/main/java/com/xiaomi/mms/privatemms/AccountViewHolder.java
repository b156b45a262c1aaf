package com.xiaomi.mms.privatemms;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the account list.
 */
class AccountViewHolder {
    final AntiSpamBaseFragment outer;
    ImageView iconView;
    TextView nameView;

    AccountViewHolder(AntiSpamBaseFragment f) {
        outer = f;
    }
}
