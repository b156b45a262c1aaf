/*
 * A click handler that reloads the captcha on the quick login screen, but only once a captcha URL
 * is known.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

class CaptchaClickListener implements View.OnClickListener {
    final QuickLoginActivity activity;

    CaptchaClickListener(final QuickLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mCaptchaUrl != null) {
            activity.loadCaptcha();
        }
    }
}
