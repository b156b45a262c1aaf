/*
 * Handles a login result: with code 1, a non-empty token and a next state of 7 or less, it
 * invalidates that token and marks the activity activated.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.text.TextUtils;

class LoginResultCallback implements ResultCallback {
    final LoginActivity activity;

    LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String token, int nextState) {
        if (code == 1 && !TextUtils.isEmpty(token) && nextState <= 7) {
            this.activity.invalidateToken(token);
            this.activity.activated = true;
        }
        // Cleared on every path, so the activity drops this callback after one result.
        this.activity.resultCallback = null;
    }
}
