/*
 * Binder-side implementation of the cloud manager stub that answers client queries about SIM
 * activation, account tokens and the SMS gateway. Most methods follow one pattern. Under the
 * shared eventCallbacks lock they either answer at once from the service's cached per-SIM state,
 * or they register the callback for an EVENT and post a message code to the service's handler so
 * the answer comes later. Passport login and token cancellation are handed to the service's
 * executor together with the callback. The account-based methods use the first account of type
 * com.xiaomi and fail with error code 3 when there is none.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.model.ThirdPartyLogin;

import mifx.miui.account.AccountHelper;
import mifx.miui.net.CloudManagerServiceStub;
import mifx.miui.net.ServiceCallback;
import mifx.miui.telephony.PhoneNumberUtils2;

import java.util.concurrent.CountDownLatch;

class ActivateServiceImpl extends CloudManagerServiceStub {

    /**
     * The owning service; its per-SIM maps, callback registry, handler, executor and locks are all
     * reached through this reference.
     */
    final ActivateService service;

    ActivateServiceImpl(ActivateService service) {
        this.service = service;
    }

    @Override
    public void getServiceToken(int simIndex, ServiceCallback callback) throws RemoteException {
        // Holding eventCallbacks makes the activated check and the callback registration a single
        // step with respect to every other method here that takes the same lock.
        synchronized (service.eventCallbacks) {
            LogHelper.verbose("ActivateService", "ServiceImpl.startActivateSim on thread " + Thread.currentThread().getId());
            // An already activated slot gets an immediate reply with the cached user id and phone,
            // and the handler is not involved.
            if (service.isSimActivated(simIndex)) {
                LogHelper.verbose("ActivateService", "ServiceImpl.startActivateSim already activated. return result directly");
                ActivationInfo info = ActivateService.activateInfos.get(simIndex);
                Bundle bundle = new Bundle();
                bundle.putString("sim_user_id", info.simUserId);
                bundle.putString("activate_phone", info.activatePhone);
                bundle.putInt("sim_index", simIndex);
                callback.onResult(bundle);
            } else {
                LogHelper.verbose("ActivateService", "ServiceImpl.startActivateSim not activated. send MSG_START_ACTIVATE_TASK message.");
                // The callback is registered before the message is posted, so it is already in
                // place for EVENT_ACTIVATE_PHONE before message 1 can be handled.
                service.registerCallback(EVENT.EVENT_ACTIVATE_PHONE, callback);
                Message msg = service.mHandler.obtainMessage(1);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_sim_index", simIndex);
                bundle.putBoolean("extra_force_send", true);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void getUserId(int simIndex, ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            LogHelper.verbose("ActivateService", "ServiceImpl.getActivatedPhone for sim " + simIndex);
            ActivationInfo info = ActivateService.activateInfos.get(simIndex);
            String phoneNumber = info.activatePhone;
            String simId = info.simUserId;
            String phoneTicket = ActivateService.phoneTickets.get(simIndex);
            // A direct answer needs all three values (number, phone ticket and sim id). If any one
            // is missing, the slot's simActivateFlags entry is set and the request goes through
            // message 5.
            if (phoneNumber != null && phoneTicket != null && simId != null) {
                LogHelper.debug("ActivateService", "phone already activated, number:" + PhoneNumberUtils2.toLoggableNumber(phoneNumber, 1));
                Bundle bundle = new Bundle();
                bundle.putString("activate_phone", phoneNumber);
                bundle.putString("phone_ticket", phoneTicket);
                bundle.putString("sim_id", simId);
                bundle.putInt("sim_index", simIndex);
                callback.onResult(bundle);
            } else {
                LogHelper.debug("ActivateService", "sim " + simIndex + " not activated, post MSG_BIND_SIM to queue");
                service.simActivateFlags.set(simIndex, true);
                service.registerCallback(EVENT.EVENT_BIND_SIM, callback);
                Message message = service.mHandler.obtainMessage(5);
                message.arg1 = simIndex;
                message.sendToTarget();
            }
        }
    }

    @Override
    public void getAuthState(int simIndex, ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            LogHelper.verbose("ActivateService", "ServiceImpl.getActivatedStatus for sim " + simIndex);
            // While this slot's ready latch has a non-zero count the answer is deferred: the
            // callback waits on EVENT_GET_ACTIVATE_STATUS and message 10 is posted.
            CountDownLatch latch = service.simReadyLatches.get(simIndex);
            if (latch.getCount() > 0) {
                LogHelper.debug("ActivateService", "sim " + simIndex + " not activated, post MSG_GET_ACTIVATE_STATUS to queue");
                service.registerCallback(EVENT.EVENT_GET_ACTIVATE_STATUS, callback);
                Message message = service.mHandler.obtainMessage(10);
                message.arg1 = simIndex;
                message.sendToTarget();
            } else {
                // The status is chosen by priority: 2 if activated, else 4 if a SIM password is
                // stored, else 1 if the slot flag is set, else 3. For example, an unactivated slot
                // with no password but with its flag set reports 1.
                int status;
                Bundle bundle = new Bundle();
                if (service.isSimActivated(simIndex)) {
                    status = 2;
                } else {
                    if (ActivateService.simPasswords.get(simIndex) != null) {
                        status = 4;
                    } else {
                        if (ActivateService.isSimFlagSet(simIndex)) {
                            status = 1;
                        } else {
                            status = 3;
                        }
                    }
                }
                LogHelper.verbose("ActivateService", "getActivatedStatus is " + status);
                bundle.putInt("activate_status", status);
                bundle.putInt("sim_index", simIndex);
                callback.onResult(bundle);
            }
        }
    }


    @Override
    public void getSimAuthToken(int simIndex, String sid, ServiceCallback callback) throws RemoteException {
        // This method takes no lock and never queues a handler message. It needs both the cached
        // sim user id and the service token, and fails at once with error 7 if either is missing.
        ActivationInfo info = ActivateService.activateInfos.get(simIndex);
        String simUserId = info.simUserId;
        String simServiceToken = info.serviceToken;
        if (simUserId != null && simServiceToken != null) {
            // It runs the same task as checkUser, but with the SIM user id and the service token
            // filled in and the password null.
            service.executor.execute(new PassportLoginTask(service, simUserId, null, simServiceToken, sid, callback));
        } else {
            callback.onError(7, "SIM not activated");
        }
    }

    @Override
    public void getSecurityInfo(int simIndex, ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            // This is the same latch test as getAuthState; while the latch is unreleased the
            // callback waits for EVENT_GET_SIM_USER through message 6.
            if ((service.simReadyLatches.get(simIndex)).getCount() > 0) {
                service.registerCallback(EVENT.EVENT_GET_SIM_USER, callback);
                Message message = service.mHandler.obtainMessage(6);
                message.arg1 = simIndex;
                message.sendToTarget();
            } else {
                // Once the latch is released, the cached user id and phone are returned without
                // further checks.
                ActivationInfo activationInfo = ActivateService.activateInfos.get(simIndex);
                String userId = activationInfo.simUserId;
                String phone = activationInfo.activatePhone;
                Bundle bundle = new Bundle();
                bundle.putString("sim_user_id", userId);
                bundle.putString("activate_phone", phone);
                bundle.putInt("sim_index", simIndex);
                callback.onResult(bundle);
            }
        }
    }

    @Override
    public void getAccountInfo(int simIndex, ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            // The gateway counts as expired whenever the stored pref_gw_update_time is earlier
            // than the current wall-clock time. With no stored value the default of 0 always
            // counts as expired and triggers message 3.
            long elapsed = System.currentTimeMillis() - 0L;
            long updateTime = PrefStore.getLong(service, "pref_gw_update_time", 0L);
            if (updateTime < elapsed) {
                LogHelper.debug("ActivateService", "Sms gateway expired.");
                service.registerCallback(EVENT.EVENT_GET_SMS_GW, callback);
                service.mHandler.obtainMessage(3).sendToTarget();
            } else {
                LogHelper.verbose("ActivateService", "Sms gateway valid.");
                Bundle bundle = new Bundle();
                // A valid gateway is reported with an empty bundle, so callers receive no gateway
                // data on this path.
                callback.onResult(bundle);
            }
        }
    }

    @Override
    public void getLoginStatus(int simIndex, ServiceCallback callback) throws RemoteException {
        Bundle bundle = new Bundle();
        // The answer comes straight from the cached simInsertStates entry, with no lock and no
        // handler round trip.
        LogHelper.verbose("ActivateService", "getSimInsertState " + simIndex + " is " + ActivateService.simInsertStates.get(simIndex));
        bundle.putBoolean("sim_inserted", ActivateService.simInsertStates.get(simIndex));
        callback.onResult(bundle);
    }

    @Override
    public void getFindDeviceToken(int simIndex, ServiceCallback callback) throws RemoteException {
        // No lock is taken here; the token read from the account's user data is returned as is,
        // even when it is null.
        AccountManager accountManager = (AccountManager) service.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length == 0) {
            LogHelper.warn("ActivateService", "no Xiaomi account, get user security failed");
            callback.onError(3, "no Xiaomi account");
            return;
        }
        String findDeviceToken = accountManager.getUserData(accounts[0], "extra_find_my_device_token");
        Bundle bundle = new Bundle();
        bundle.putString("find_device_token", findDeviceToken);
        callback.onResult(bundle);
    }

    @Override
    public void getUserSecurity(ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            AccountManager accountManager = (AccountManager) service.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
            if (accounts.length == 0) {
                LogHelper.warn("ActivateService", "no Xiaomi account, get user security failed");
                callback.onError(3, "no Xiaomi account");
                return;
            }
            Account account = accounts[0];
            String tokenData;
            // Reading under userDataLock serializes this read with any other code that takes that
            // lock around the same user data.
            synchronized (service.userDataLock) {
                tokenData = accountManager.getUserData(account, "extra_user_service_token");
            }
            ExtendedAuthToken authToken = ExtendedAuthToken.parse(tokenData);
            // When parse yields null, the callback waits on EVENT_GET_USER_SECURITY and message 4
            // is posted with the account as its obj.
            if (authToken == null) {
                LogHelper.debug("ActivateService", "security not found, request now");
                service.registerCallback(EVENT.EVENT_GET_USER_SECURITY, callback);
                service.mHandler.obtainMessage(4, account).sendToTarget();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("pass_token", authToken.authToken);
                bundle.putString("user_token", authToken.authToken);
                bundle.putString("user_security", authToken.security);
                callback.onResult(bundle);
            }
        }
    }

    @Override
    public void invalidateUserSecurity(String passToken, String security, ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            AccountManager accountManager = (AccountManager) service.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
            if (accounts.length == 0) {
                LogHelper.warn("ActivateService", "no Xiaomi account, get user security failed");
                callback.onError(3, "no Xiaomi account");
                return;
            }
            Account account = accounts[0];
            Bundle bundle = new Bundle();
            // The boolean from invalidateUserServiceToken is passed back unchanged under the
            // result key.
            boolean res = service.invalidateUserServiceToken(account, passToken, security);
            bundle.putBoolean("result", res);
            callback.onResult(bundle);
        }
    }

    @Override
    public void getSessionInfo(int notifyId, ServiceCallback callback) throws RemoteException {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
        // Every call cancels the given notification; only this one specific id also resets the
        // service's activation state.
        if (notifyId == 268435457) {
            ActivateService.resetActivateState();
        }
        Bundle bundle = new Bundle();
        // The result is always true, whether or not a notification with that id existed.
        bundle.putBoolean("result", true);
        callback.onResult(bundle);
    }

    @Override
    public void checkUser(String passToken, String password, String sid, ServiceCallback callback) {
        service.executor.execute(new PassportLoginTask(service, passToken, password, null, sid, callback));
    }

    @Override
    public void getAccessToken(String key, ServiceCallback callback) throws RemoteException {
        AccountManager accountManager = (AccountManager) service.getSystemService(Context.ACCOUNT_SERVICE);
        // Unlike the other account lookups here, this one goes through AccountHelper, and the
        // caller's key is used directly as the user-data key.
        Account account = AccountHelper.findXiaomiAccount(service.getApplicationContext());
        if (account == null) {
            LogHelper.warn("ActivateService", "no Xiaomi account");
            callback.onError(3, "no Xiaomi account");
            return;
        }
        String token = accountManager.getUserData(account, key);
        Bundle bundle = new Bundle();
        bundle.putString("get_sns_access_token", token);
        callback.onResult(bundle);
    }

    @Override
    public void invalidateAccessToken(String tpId, String actualToken, ServiceCallback callback) throws RemoteException {
        synchronized (service.eventCallbacks) {
            AccountManager accountManager = (AccountManager) service.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
            if (accounts.length == 0) {
                LogHelper.warn("ActivateService", "no Xiaomi account, get user security failed");
                callback.onError(3, "no Xiaomi account");
                return;
            }
            Account account = accounts[0];
            ThirdPartyLogin tpLogin = ThirdPartyLogin.forName(tpId);
            String expectedToken;
            synchronized (service.pendingLock) {
                expectedToken = accountManager.getUserData(account, tpLogin.getAccessTokenKey());
            }
            // A stored token that is missing or differs from the caller's is left alone and the
            // reply is false. Only an exact match starts the cancel task on the executor.
            if (expectedToken == null || !expectedToken.equals(actualToken)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", false);
                callback.onResult(bundle);
            } else {
                service.executor.execute(new SinaWeiboImportCancelTask(service, tpLogin, account, callback));
            }
        }
    }

    @Override
    public void getXmsfFeedback(ServiceCallback callback) throws RemoteException {
        Bundle bundle = new Bundle();
        // The service's text dump of its activation info is returned as the result string.
        bundle.putString("result", service.dumpActivateInfo());
        callback.onResult(bundle);
    }
}
