/*
 * Timed action for the settings guide popup: records the "guide_miui_setting" guide as shown, then
 * closes the popup.
 */
package com.xiaomi.mms.utils;

import android.content.Context;
import android.widget.PopupWindow;

final class GuideDismissRunnable implements Runnable {
	final Context context;
	final PopupWindow popupWindow;

    GuideDismissRunnable(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
    	GuidePopupHelper.markGuideShown(context, "guide_miui_setting");

        // Dismiss the popup
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
