/*
 * Fetches the account's service token on a background thread and reports its pass token and
 * security value through the service's event dispatch for EVENT_GET_USER_SECURITY.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

class GetUserSecurityTask extends AsyncTask<Account, Void, Integer> {

    final ActivateService service;
    /**
     * These fields are volatile because doInBackground writes them on the worker thread and
     * onPostExecute reads them on the main thread.
     */
    private volatile String passToken;
    private volatile String userSecurity;

    GetUserSecurityTask(ActivateService service) {
        this.service = service;
    }

    @Override
    protected Integer doInBackground(Account... accounts) {
        // Only the first account passed to execute is used.
        Account account = accounts[0];
        int ret = 0;
        ExtendedAuthToken authToken = service.getUserServiceToken(account, false);
        if (authToken != null) {
            passToken = authToken.authToken;
            userSecurity = authToken.security;
        } else {
            // On failure the code is 4 and both fields stay null, so the dispatched bundle carries
            // null tokens.
            ret = 4;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Integer ret) {
        Bundle bundle = new Bundle();
        bundle.putString("user_security", userSecurity);
        bundle.putString("user_token", passToken);
        bundle.putString("pass_token", passToken);
        service.dispatchEventCode(EVENT.EVENT_GET_USER_SECURITY, ret, bundle);
    }
}
