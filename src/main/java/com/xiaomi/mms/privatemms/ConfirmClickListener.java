/*
 * Forwards any click on the view it is attached to to the outer fragment's onConfirmClicked.
 */
package com.xiaomi.mms.privatemms;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final AntiSpamBaseFragment outer;

    ConfirmClickListener(AntiSpamBaseFragment f) {
        outer = f;
    }

    public void onClick(View view) {
        outer.onConfirmClicked();
    }
}
