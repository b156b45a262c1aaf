/*
 * Click handler for the settings guide popup: it opens messaging settings through
 * GuidePopupHelper's once-only call, then closes the popup. Unlike the timed dismissal, it does
 * not first check whether the popup is showing.
 */
package com.xiaomi.mms.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

final class SettingsGuideClickListener implements View.OnClickListener {
	final Context context;
    final PopupWindow popupWindow;

    SettingsGuideClickListener(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        GuidePopupHelper.openMessagingSettingsOnce(context);

        // Dismiss the popup window
        popupWindow.dismiss();
    }
}
