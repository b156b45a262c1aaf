/*
 * Revokes a third-party social login linked to a Xiaomi account. On a worker thread it fetches a
 * passportapi auth token from the account manager, splits it into service token and security, and
 * asks the cloud to delete the stored social access token. If the deletion succeeds, the account's
 * access token, user id and user name entries are cleared under the service's pending lock and a
 * cancellation broadcast is sent. The callback then receives the boolean result, or an error code
 * when any step threw.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.model.ThirdPartyLogin;

import java.io.IOException;

import mifx.miui.net.ServiceCallback;

class SinaWeiboImportCancelTask implements Runnable {
  private final Account mAccount;
  private final ServiceCallback callback;
  private final ThirdPartyLogin loginParams;
  private final AccountManager accountManager;
  final ActivateService service;

  SinaWeiboImportCancelTask(ActivateService service, ThirdPartyLogin loginParams, Account account,
      ServiceCallback callback) {
    this.service = service;
    this.loginParams = loginParams;
    this.mAccount = account;
    this.callback = callback;
    this.accountManager = AccountManager.get(service);
  }

  @Override
  public void run() {
    boolean result = false;
    // Kept at 4 when an IOException is thrown, since that handler leaves it unchanged; -1 means
    // every call returned.
    int error = 4;
    String errorDescription = null;

    try {
      AccountManagerFuture<Bundle> future = this.accountManager.getAuthToken(this.mAccount,
          "passportapi", null, true, null, null);
      Bundle result_ = future.getResult();
      String authToken = result_.getString(AccountManager.KEY_AUTHTOKEN);
      ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);
      String serviceToken = extendedAuthToken.authToken;
      String security = extendedAuthToken.security;
      result = CloudHelper.deleteSnsAccessToken(this.mAccount.name,
          this.loginParams.getAccountType(), serviceToken, security);

      error = -1;
    } catch (IOException e) {
    } catch (Exception e) {
      error = 5;
      errorDescription = e.getMessage();
    }

    if (error == -1) {
      // A false from the server still counts as success to the caller: onResult gets result false
      // and no user data is cleared.
      if (result) {
        synchronized (this.service.pendingLock) {
          this.accountManager.setUserData(this.mAccount, this.loginParams.getAccessTokenKey(), null);

          this.accountManager.setUserData(this.mAccount, this.loginParams.getUserIdKey(), null);

          this.accountManager.setUserData(this.mAccount, this.loginParams.getUserNameKey(), null);
        }

        this.service.sendBroadcast(
            new Intent("miui.intent.action.ACTION_IMPORT_SINA_WEIBO_CANCELED"));
      }

      Bundle bundle = new Bundle();
      bundle.putBoolean("result", result);
      try {
        callback.onResult(bundle);
      } catch (RemoteException e) {
      }
    } else {
      try {
        callback.onError(error, errorDescription);
      } catch (RemoteException e) {
      }
    }
  }
}
