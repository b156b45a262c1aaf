/*
 * Logs in to the cloud service for one user on a worker thread and reports the outcome through a
 * remote callback. A password login is preferred over a pass-token login. On success the service
 * token and security value go to onResult; otherwise an error code and an optional message go to
 * onError. A RemoteException while delivering either result is swallowed.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.io.IOException;

import mifx.miui.net.ServiceCallback;

class PassportLoginTask implements Runnable {
  private final String mUserId;
  private final String password;
  private final String passToken;
  private final String serviceId;
  private final ServiceCallback callback;
  final ActivateService service;

  PassportLoginTask(ActivateService service, String userId, String password, String passToken,
      String serviceId,
      ServiceCallback callback) {
    this.service = service;
    this.mUserId = userId;
    this.password = password;
    this.passToken = passToken;
    this.serviceId = serviceId;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Stays 4 when an IOException is thrown, because that handler leaves it unchanged.
    int error = 4;
    String errorDescription = null;
    AccountInfo2 accountInfo2 = null;
    try {
      if (password != null) {
        accountInfo2 = CloudHelper.loginByPassword(mUserId, password, null, null, null, serviceId);
      } else if (passToken != null) {
        accountInfo2 = CloudHelper.loginByPassToken(mUserId, passToken, serviceId);
      } else {
        // The generic handler below catches this, so the caller gets error 5 with this message.
        throw new IllegalStateException("password and pass token are null");
      }

      // Reached only when a login call returned without throwing; -1 marks no error.
      error = -1;
    } catch (IOException e) {
    } catch (InvalidCredentialException e) {
      LogHelper.error("ActivateService", "invalid SIM user credential");
      error = 6;
    } catch (Exception e) {
      error = 5;
      errorDescription = e.getMessage();
    }

    // The branch depends on whether an account came back, not on the error code.
    if (accountInfo2 != null) {
      Bundle result = new Bundle();
      result.putString("user_token", accountInfo2.getServiceToken());
      result.putString("user_security", accountInfo2.getSecurity());
      try {
        callback.onResult(result);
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
