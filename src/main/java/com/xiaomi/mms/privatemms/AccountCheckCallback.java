package com.xiaomi.mms.privatemms;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

class AccountCheckCallback implements AccountManagerCallback<Bundle> {
    final AntiSpamBaseFragment outer;

    AccountCheckCallback(AntiSpamBaseFragment f) {
        outer = f;
    }

    // Passes the "booleanResult" value of the future's result to onPasswordChecked of the outer
    // fragment; on any exception it passes false.
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getBoolean returns false when the key is absent, so a missing result counts as a
            // failed check. A cancelled or failed future throws and is caught below.
            boolean result = (boolean) future.getResult().getBoolean("booleanResult");
            outer.onPasswordChecked(result);
        } catch (Exception e) {
            outer.onPasswordChecked(false);
        }
    }
}
