/*
 * Runs account background jobs on a dedicated worker thread: finishing activation of a newly
 * registered account by polling, switching the find-device feature on or off for an account, and
 * fetching the user's profile. onStartCommand turns start intents into handler messages 1, 2 and
 * 3, and at most one message of each kind waits in the queue. Activation keeps a retry index in
 * the account's user data and reschedules itself through an alarm that restarts this service with
 * the same action. A static busy flag is set by setFindDeviceEnabled before the service starts and
 * cleared when the find-device result is broadcast. A single notification shows activation
 * progress once a caller enables it through setNotificationEnabled.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedCaptchaException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;
import com.xiaomi.mmslite.xmsf.account.model.UserInfo;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudEntryRouterActivity;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.account.AccountHelper;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.net.CloudCoder;
import mifx.miui.net.CloudRequest;
import mifx.miui.net.InputStreamHolder;
import mifx.miui.net.ResultFuture2;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.CipherException;
import mifx.miui.net.exception.InvalidResponseException;

/**
 * Service to execute some long time running tasks.
 * <ul>
 * <li>Query account activation status</li>
 * <li>Enable or disable Find Device service</li>
 * <li>Query user info</li>
 * </ul>
 */
public class MiCloudTaskService extends Service {
    private static final String TAG = "MiCloudTaskService";

    /**
     * Static and volatile so callers on any thread see the state that setFindDeviceEnabled sets
     * and notifyFindDeviceResult clears, independent of any one service instance.
     */
    private static volatile boolean busy = false;

    /**
     * Delays in milliseconds, as the log text in handleActivation states; the stored roll_seq is
     * an index into this array, and reaching its length ends polling.
     */
    private static final int[] retryIntervals = AccountConstants.reactivateDelays;

    private HandlerThread mHandlerThread;
    private Handler handler;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private Binder binder = new MiCloudTaskBinder(this);

    private static final int NOTIFICATION_ID = 1;
    /**
     * False until setNotificationEnabled(true) is called, so until then activation progress only
     * updates the builder and nothing is posted.
     */
    private boolean notificationEnabled;
    /**
     * Drives the notification title: handleActivation moves it from DEFAULT to ACTIVATING, then to
     * SUCCESS (SMS registration only), to FAIL once retries run out, or back to DEFAULT when
     * retrying cannot help.
     */
    private ActivateState activateState;

    /**
     * While true, stopIfIdle keeps the service running even with an empty message queue.
     */
    boolean working = false;

    public enum ActivateState {
        ACTIVATING,
        SUCCESS,
        FAIL,
        DEFAULT
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A separate looper thread keeps blocking account and network calls off the main thread;
        // onDestroy quits it.
        mHandlerThread = new HandlerThread("MiCloudTaskService");
        mHandlerThread.start();
        handler = new MiCloudTaskHandler(this, mHandlerThread.getLooper());

        activateState = ActivateState.DEFAULT;
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        initNotification();
    }

    /**
     * Stops the service only when nothing is running and none of the three request kinds posted by
     * onStartCommand (1 activation, 2 find device, 3 user info) is still queued.
     */
    final void stopIfIdle() {
        if (!working &&
                !handler.hasMessages(1) &&
                !handler.hasMessages(2) &&
                !handler.hasMessages(3)) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no action to queue, so the service stops right away.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if ("com.xiaomi.mmslite.xmsf.action.XIAOMI_QUERY_ACTIVATION".equals(action)) {
            // Removing any pending message first keeps at most one queued request per kind, so a
            // new intent replaces one that has not started yet; a request already being handled is
            // not affected.
            handler.removeMessages(1);
            handler.obtainMessage(1, intent).sendToTarget();
        } else if ("com.xiaomi.mmslite.xmsf.action.ENABLE_FIND_DEVICE".equals(action)) {
            handler.removeMessages(2);
            handler.obtainMessage(2, intent).sendToTarget();
        } else if ("com.xiaomi.mmslite.xmsf.action.QUERY_USER_INFO".equals(action)) {
            handler.removeMessages(3);
            handler.obtainMessage(3, intent).sendToTarget();
        }
        // Unknown actions are ignored, and START_NOT_STICKY means the system does not recreate the
        // service after killing it until a new start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * Tries to finish activating the first account of the account type by resolving its login
     * name, decoding the stored password and logging in; on success the account is recreated under
     * the server's user id. There are four outcomes: activated, retry later through
     * scheduleNextPoll, give up after the last interval, or broadcast a failed registration when
     * retrying cannot help (missing email, missing password, rejected password).
     */
    final void handleActivation(Intent intent) {
        activateState = ActivateState.ACTIVATING;
        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length == 0) {
            LogHelper.warn(TAG, "no Xiaomi account found");
            return;
        }

        boolean accountActivated = false;
        String deviceId = null;
        String simId = null;
        boolean canRetry = true;

        // Only the first account of the type is handled; any others are left as they are.
        Account account = accounts[0];
        String regType = accountManager.getUserData(account, "reg_type");
        String rollSeq = accountManager.getUserData(account, "roll_seq");

        String name = null;

        // For email registration the login name is the user id looked up from the address. A
        // lookup that fails on the network leaves name null and canRetry true, so another poll is
        // scheduled.
        if ("reg_email".equals(regType)) {
            String userEmail = accountManager.getUserData(account, "reg_email");
            if (TextUtils.isEmpty(userEmail)) {
                Log.w(TAG, "reg email is missing");
                canRetry = false;
            } else {
                try {
                    name = CloudHelper.getEmailUserId(userEmail);
                } catch (InvalidResponseException e) {
                    Log.e(TAG, "invalid response query user id for email", e);
                } catch (IOException e) {
                    Log.e(TAG, "io error when query user id for email", e);
                }
            }

        } else if ("reg_sms".equals(regType)) {
            // The state is already ACTIVATING here, so this posts the ongoing progress
            // notification if notifications are enabled; the email path shows none.
            updateActivationNotification(NOTIFICATION_ID, notificationBuilder);
            name = accountManager.getUserData(account, "reg_phone");
            simId = accountManager.getUserData(account, "acc_random_sim_id");
            // Without a saved phone number, the server is asked which phone was activated for the
            // stored random device and sim ids. A result is written back so later polls skip this
            // query.
            if (TextUtils.isEmpty(name)) {
                LogHelper.debug(TAG, "phone number not saved");
                deviceId = accountManager.getUserData(account, "acc_random_device_id");
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(simId)) {
                    try {
                        name = CloudHelper.queryActivatedPhone(deviceId, simId);
                    } catch (IOException e) {
                        LogHelper.exception(TAG, e);
                    } catch (InvalidResponseException e) {
                        LogHelper.exception(TAG, e);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        LogHelper.error(TAG, "set account now");
                        accountManager.setUserData(account, "reg_phone", name);
                    }
                }
            }
        } else {
            // An unknown type leaves name null with canRetry still true, so it falls through to
            // scheduling another poll.
            LogHelper.warn(TAG, "unknown reg type:" + regType);
        }

        if (!TextUtils.isEmpty(name)) {
            AccountInfo2 accountInfo2 = null;

            String password = decodeStoredPassword(accountManager, account);
            if (TextUtils.isEmpty(password)) {
                // no stored password, so the account cannot be activated: remove it
                LogHelper.error(TAG, "failed to retrieve user info, unactivated account removed");
                canRetry = false;
                removeAccount(accountManager, account);
            } else {
                try {
                    // Every failure except a rejected password leaves accountInfo2 null and
                    // canRetry true, so the next poll tries the login again.
                    accountInfo2 = CloudHelper.loginByPassword(name, password, null, null, null, null);
                } catch (IOException e) {
                    Log.e(TAG, "IOException when auto-login");
                } catch (InvalidResponseException e) {
                    Log.e(TAG, "invalid response when auto-login");
                } catch (InvalidCredentialException e) {
                    Log.w(TAG, "invalid pwd");
                    // the stored password is not valid, remove this account
                    canRetry = false;
                    removeAccount(accountManager, account);
                } catch (AccessDeniedException e) {
                    Log.w(TAG, "access denied when auto-login");
                } catch (AuthenticationFailureException e) {
                    Log.w(TAG, "auth failed when auto-login");
                } catch (NeedVerificationException e) {
                    Log.e(TAG, "NeedVerificationException when auto-login");
                } catch (NeedCaptchaException e) {
                    Log.e(TAG, "NeedCaptchaException when auto-login");
                } catch (InvalidUserNameException e) {
                    Log.e(TAG, "InvalidUserNameException when auto-login");
                }
            }

            if (accountInfo2 != null) {
                // The pass token and security value are joined into one plain token string, which
                // becomes the new account's stored token.
                ExtendedAuthToken token = ExtendedAuthToken.build(
                        accountInfo2.getPassToken(), accountInfo2.getPsecurity());
                addXiaomiAccount(account, name, accountInfo2.getUserId(), token.toPlain());
                accountActivated = true;
            }
        }

        if (accountActivated) {
            if ("reg_sms".equals(regType)) {
                activateState = ActivateState.SUCCESS;
                updateActivationNotification(NOTIFICATION_ID, notificationBuilder);
                // Records in preferences that the sim used for this SMS registration now has an
                // activated account.
                PrefStore.putBoolean(getApplicationContext(), "reg_sim_id_" + simId, true);
            }
            LogHelper.debug(TAG, "account activated");
        } else if (canRetry) {
            // wait for network before next try
            try {
                // Blocks this worker thread until a network is available, so the next attempt is
                // only scheduled when it has a chance. An interrupt restores the thread's flag and
                // returns without scheduling, so no further poll is set.
                CloudClient.waitForNetwork(this);
            } catch (InterruptedException e) {
                LogHelper.warn(TAG, "wait network procedure interrupted");
                Thread.currentThread().interrupt();
                return;
            }

            // The index restarts at 0 when the intent asks for a reset or the stored value is
            // missing or not all digits; otherwise it is the stored value plus one. Example: a
            // stored "2" gives 3, which picks retryIntervals[3] if the array has four or more
            // entries, and with exactly three entries it ends polling with FAIL.
            int seq = 0;
            if (intent.getBooleanExtra("extra_reset_count", false)
                    || TextUtils.isEmpty(rollSeq) || !TextUtils.isDigitsOnly(rollSeq)) {
                // start again from the first interval
            } else {
                seq = Integer.parseInt(rollSeq);
                seq++;
            }
            if (seq < retryIntervals.length) {
                // The index is saved before the alarm is set, so the alarm's intent, which carries
                // no reset extra, continues from this value.
                accountManager.setUserData(
                        account, "roll_seq", String.valueOf(seq));
                scheduleNextPoll(retryIntervals[seq]);
                LogHelper.debug(TAG, "next poll scheduled in " + retryIntervals[seq] +
                        " milliseconds");
            } else {
                // No alarm is set after the last interval. A later query without extra_reset_count
                // reads the last saved index, computes the same out-of-range value and fails
                // again.
                activateState = ActivateState.FAIL;
                updateActivationNotification(NOTIFICATION_ID, notificationBuilder);

                LogHelper.info2(TAG, "try time exceeds, polling stopped");
            }
        } else {
            // Retrying cannot succeed here, so the state resets and receivers in this package are
            // told the registration failed.
            activateState = ActivateState.DEFAULT;
            broadcastRegFailed();
        }
    }

    /**
     * Turns the find-device feature on or off on the server for the account carried in the intent.
     * Enabling first gathers a (sim id, activated phone) pair for each sim slot. The call uses the
     * account's service token and is repeated once with a fresh token after an authentication
     * failure. Each normal return ends in notifyFindDeviceResult, which clears the busy flag set
     * by setFindDeviceEnabled.
     */
    final void handleEnableFindDevice(Intent intent) {
        boolean enable = intent.getBooleanExtra("extra_enable_device", false);
        intent.getBooleanExtra("extra_notify_user", false);
        Account account = intent.getParcelableExtra("extra_account");
        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

        boolean result = false;
        String error = null;

        // notifyFindDeviceResult clears the busy flag before anything else, so the flag is cleared
        // on this early exit too.
        if (account == null) {
            LogHelper.warn(TAG, "no account in intent");
            notifyFindDeviceResult(account, result, enable, error);
            return;
        }

        ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        if (enable) {
            // collect a (sim id, phone) pair for each sim card
            SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(this);
            int phoneCount = telephonyManager.getPhoneCount();
            CloudClient client = CloudClient.getInstance(this);
            // A slot is skipped when its sim id is missing or its activation lookup yields no
            // phone, so the list may hold fewer entries than phoneCount.
            for (int i = 0; i < phoneCount; i++) {
                String simId = telephonyManager.getSimId(i);
                if (TextUtils.isEmpty(simId)) {
                    LogHelper.warn(TAG, "failed to get sim id for sim " + i);
                    continue;
                }
                String phone = null;
                ResultFuture2<Bundle> future = client.getSimActivationResult(i);
                try {
                    // Blocks until the sim activation result is ready; any failure, including a
                    // null bundle, only leaves phone null.
                    Bundle bundle = future.getResult();
                    phone = bundle.getString("activate_phone");
                } catch (Exception e) {
                    LogHelper.error(TAG, "exception when getting phone", e);
                }
                if (!TextUtils.isEmpty(phone)) {
                    list.add(new Pair<String, String>(simId, phone));
                } else {
                    LogHelper.warn(TAG, "failed to get phone for sim " + i);
                }
            }
        }

        boolean needRetry = false;
        ExtendedAuthToken token = null;
        String findDeviceToken = null;

        // Enabling with no usable sim skips the server and reports failure without an error
        // message; disabling always reaches the server, with an empty list.
        if (list.isEmpty() && enable) {
            LogHelper.warn(TAG, "failed to get sim to enable Find Device");
        } else {
            try {
                // The true argument asks the account manager to notify on authentication failure;
                // a failed fetch only leaves token null.
                Bundle bundle = accountManager.getAuthToken(account,
                        "micloud", null, true, null, null).getResult();
                token = ExtendedAuthToken.parse(bundle.getString(AccountManager.KEY_AUTHTOKEN));
            } catch (Exception e) {
                LogHelper.error(TAG, "exception when getting service token", e);
            }

            // a missing token ends up in the server error branch
            try {
                findDeviceToken = CloudHelper.enableFindDevice(this, account.name,
                        token.authToken, token.security, list, enable);
                if (!enable) {
                    LogHelper.info2(TAG, "find device disabled");
                }
                result = true;
            } catch (IOException e) {
                LogHelper.error(TAG, "failed to enable find device", e);
                // Network and other failures build a message for the user from the enable or
                // disable template plus a reason. An authentication failure sets no message here
                // and instead triggers the single retry below.
                error = getFindDeviceError(enable, R.string.find_device_error_network);
            } catch (AuthenticationFailureException e) {
                LogHelper.error(TAG, "failed to enable find device", e);
                needRetry = true;
            } catch (Exception e) {
                LogHelper.error(TAG, "failed to enable find device", e);
                error = getFindDeviceError(enable, R.string.find_device_error_server);
            }
        }

        if (needRetry) {
            // needRetry is set only by an authentication failure from a call that read token's
            // fields, so token is non-null here. Invalidating it makes the next getAuthToken fetch
            // a new one.
            accountManager.invalidateAuthToken("com.xiaomi", token.toPlain());

            token = null;
            try {
                Bundle bundle = accountManager.getAuthToken(account,
                        "micloud", null, true, null, null).getResult();
                token = ExtendedAuthToken.parse(bundle.getString(AccountManager.KEY_AUTHTOKEN));
            } catch (Exception e) {
                LogHelper.error(TAG, "exception when getting service token", e);
            }

            try {
                // If no fresh token could be obtained, result stays false and error stays null, so
                // the failure is reported without a message.
                if (token != null) {
                    findDeviceToken = CloudHelper.enableFindDevice(this, account.name,
                            token.authToken, token.security, list, enable);
                    if (!enable) {
                        LogHelper.info2(TAG, "find device disabled after retry");
                    }
                    result = true;
                }
            } catch (IOException e) {
                LogHelper.error(TAG, "io error when enable find device");
                error = getFindDeviceError(enable, R.string.find_device_error_network);
            } catch (Exception e) {
                LogHelper.error(TAG, "failed to enable find device after retry", e);
                error = getFindDeviceError(enable, R.string.find_device_error_server);
            }
        }

        // Only a successful server call uploads the device model (when enabling) and broadcasts
        // the new status.
        if (result) {
            if (enable) {
                uploadDeviceInfo(accountManager, account);
            }
            broadcastFindDeviceStatus(this, enable);
        }

        // This runs on every path that reaches it, so a failed attempt stores the null token.
        accountManager.setUserData(account, "extra_find_my_device_token", findDeviceToken);

        notifyFindDeviceResult(account, result, enable, error);
    }

    /**
     * Fetches the user's profile with credentials from CloudClient and saves it into the account.
     * The loop runs again only after an authentication failure, once the rejected credentials have
     * been invalidated. It stops on the second such failure, on any other error, on missing
     * credentials, or when the thread is interrupted.
     */
    final void handleQueryUserInfo(Intent intent) {
        Account account = AccountHelper.findXiaomiAccount(this);
        if (account == null) {
            LogHelper.warn(TAG, "no Xiaomi account, skip to query user info");
            return;
        }

        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        // The account name serves as the user id in the profile request.
        String userId = account.name;
        boolean retry = true;
        CloudClient client = CloudClient.getInstance(this);
        int authenticationFailureCount = 0;

        while (!Thread.currentThread().isInterrupted() && retry) {
            Bundle result = null;
            ResultFuture2<Bundle> future = client.getUserCredentialsResult();
            try {
                result = future.getResult();
            } catch (Exception e) {
                LogHelper.error(TAG, "error when get user security", e);
            }

            UserInfo userInfo = null;
            if (result != null) {
                String token = result.getString("user_token");
                String security = result.getString("user_security");
                if (token == null || security == null) {
                    retry = false;
                } else {
                    try {
                        userInfo = CloudHelper.getXiaomiUserInfo(userId, token, security);
                        retry = false;
                    } catch (InvalidResponseException e) {
                        LogHelper.error(TAG, "invalid response when get user info", e);
                        retry = false;
                    } catch (CipherException e) {
                        LogHelper.error(TAG, "CipherException when get user info", e);
                        retry = false;
                    } catch (IOException e) {
                        LogHelper.error(TAG, "IOException when get user info", e);
                        retry = false;
                    } catch (AuthenticationFailureException e) {
                        LogHelper.error(TAG, "auth failure when get user info", e);
                        client.invalidateCredentials(token, security);
                        authenticationFailureCount++;
                        // Example: the first failure makes the count 1 and retries with fresh
                        // credentials; a second makes it 2 and ends the loop, so at most two
                        // requests fail this way.
                        retry = authenticationFailureCount < 2;
                    } catch (AccessDeniedException e) {
                        LogHelper.error(TAG, "access denied when get user info", e);
                        retry = false;
                    }
                }
            } else {
                retry = false;
            }

            // Only a fetched profile is saved and announced; every failure path ends without a
            // broadcast.
            if (userInfo != null) {
                saveUserInfo(accountManager, account, userInfo);
                broadcastUserInfoChanged();
            }
        }
    }

    /**
     * Overwrites the four profile fields, then refreshes the cached avatar file named after the
     * account. The avatar URL and file name are recorded only after the file is saved, so a failed
     * download keeps the old URL and the next call tries again.
     */
    private void saveUserInfo(AccountManager accountManager, Account account, UserInfo userInfo) {
        accountManager.setUserData(account, "acc_user_name", userInfo.getUserName());
        accountManager.setUserData(account, "acc_nick_name", userInfo.getNickName());
        accountManager.setUserData(account, "acc_user_email", userInfo.getEmail());
        accountManager.setUserData(account, "acc_user_phone", userInfo.getPhone());

        String avatarUrl = userInfo.getAvatarAddress();
        String oldAvatarUrl = accountManager.getUserData(account, "acc_avatar_url");
        String fileName = "xiaomi_user_avatar_" + account.name;
        File file = getFileStreamPath(fileName);
        // A null avatar URL leaves the stored avatar data and the file as they are.
        if (avatarUrl != null) {
            /**
             * avatarUrl changed or local file is gone, download manually.
             */
            if (!TextUtils.equals(avatarUrl, oldAvatarUrl) || !file.isFile() || !file.exists()) {
                InputStreamHolder holder = null;
                try {
                    holder = CloudRequest.get(avatarUrl, null, null);
                } catch (IOException e) {
                    LogHelper.error(TAG, "IO error when download avatar", e);
                } catch (AccessDeniedException e) {
                    LogHelper.error(TAG, "access denied when download avatar", e);
                } catch (AuthenticationFailureException e) {
                    LogHelper.error(TAG, "auth failed when download avatar", e);
                }

                File savedFile = null;
                if (holder != null) {
                    try {
                        savedFile = AccountUtils.copyStreamToFile(this, holder.getStream(), fileName);
                    } catch (IOException e) {
                        LogHelper.error(TAG, "failed to save avatar", e);
                    } finally {
                        // The stream is closed whether or not copying succeeded.
                        holder.closeStream();
                    }
                }

                if (savedFile != null) {
                    accountManager.setUserData(account, "acc_avatar_url", avatarUrl);
                    accountManager.setUserData(account, "acc_avatar_file_name", fileName);
                }
            }
        }
    }

    /**
     * Returns the decoded password, or null when either stored value is empty or decoding throws
     * one of the caught cipher or encoding exceptions.
     */
    private String decodeStoredPassword(AccountManager accountManager, Account account) {
        String result = null;
        String pwd = accountManager.getUserData(account, "reg_pwd");
        String secKey = accountManager.getUserData(account, "reg_data_key");
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(secKey)) {
            try {
                result = CloudCoder.decodeToString(secKey, pwd);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reports the device model with the account's deviceinfo token and tries at most twice. An
     * authentication failure invalidates the token and loops to fetch another; a second failure
     * returns. A missing token or a successful report ends the loop.
     */
    private void uploadDeviceInfo(AccountManager accountManager, Account account) {
        boolean relogin = false;
        do {
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account,
                    "deviceinfo",
                    null, false, null, null);
            Bundle bundle = null;
            try {
                bundle = future.getResult();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            }

            ExtendedAuthToken extendedToken = null;
            if (bundle != null) {
                extendedToken = ExtendedAuthToken.parse(bundle.getString(AccountManager.KEY_AUTHTOKEN));
            }
            if (extendedToken != null) {
                try {
                    CloudHelper.reportDeviceModel(this, account.name, extendedToken.authToken,
                            extendedToken.security);
                    LogHelper.info2(TAG, "upload model info success");
                    relogin = false;
                } catch (AuthenticationFailureException e) {
                    if (relogin) {
                        LogHelper.warn(TAG, "failed after retry");
                        return;
                    }
                    relogin = true;
                }

                if (relogin) {
                    accountManager.invalidateAuthToken("com.xiaomi", extendedToken.toPlain());
                }
            } else {
                relogin = false;
            }
        } while (relogin);
    }

    /**
     * Fills the enable or disable error template with the reason text, such as the network or
     * server reason that handleEnableFindDevice passes in.
     */
    protected String getFindDeviceError(boolean enable, int error) {
        return getString(enable ? R.string.enable_find_device_error :
                R.string.disable_find_device_error, getString(error));
    }

    /**
     * Clears the busy flag first and stores the new enabled state only on success. It then
     * broadcasts the state read back from the account, so receivers see the saved value even when
     * the request failed.
     */
    private void notifyFindDeviceResult(Account account, boolean result, boolean enable, String error) {
        setBusy(false);
        if (result) {
            storeFindDeviceEnabled(this, account, enable);
        }
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.ENABLE_FIND_DEVICE_COMPLETED");
        intent.putExtra("result", result);
        intent.putExtra("extra_find_device_enabled",
                isFindDeviceEnabled(this, account));
        intent.putExtra("extra_error", error);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Blocks until removal finishes. Cancellation, IO and authenticator failures are ignored, so
     * callers go on whether or not the account was removed.
     */
    private void removeAccount(AccountManager accountManager, Account account) {
        try {
            accountManager.removeAccount(account, null, null).getResult();
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            // ignore
        }
    }

    /**
     * Replaces the registration account with one named by the server user id, storing the plain
     * token and the id and login name as extra data, then announces the new account.
     */
    private void addXiaomiAccount(Account oldAccount, String name, String userId,
                      String token) {
        LogHelper.debug(TAG, String.format("adding account, name: %s, userId: %s", name, userId));

        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

        // Read before removal, because the old account's user data is gone once the account is
        // removed.
        String regType = accountManager.getUserData(oldAccount, "reg_type");

        removeAccount(accountManager, oldAccount);

        Account account = new Account(userId, "com.xiaomi");
        Bundle extraData = new Bundle();
        extraData.putString("user_id", userId);
        extraData.putString("user_name", name);
        AccountUtils.addXiaomiAccount(this, account, token, extraData);

        // Only SMS registrations put the login name (the phone number) in the broadcast; email
        // registrations send null.
        String userName = "reg_sms".equals(regType) ? name : null;
        broadcastAccountActivated(account, userName);
    }

    /**
     * Sets a one-shot alarm that restarts this service with the activation action after delay
     * milliseconds. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending poll, so
     * only the newest one fires. RTC does not wake a sleeping device, so the poll may run later
     * than planned.
     */
    private void scheduleNextPoll(int delay) {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_QUERY_ACTIVATION");
        intent.setPackage(getPackageName());
        PendingIntent operation = PendingIntent.getService(
                getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + delay, operation);
    }

    private void broadcastAccountActivated(Account account, String userName) {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_ACTIVATED");
        // setPackage limits delivery to receivers in this app, as in the other account broadcasts
        // below.
        intent.setPackage(getPackageName());
        intent.putExtra("extra_account", account);
        intent.putExtra("user_name", userName);
        sendBroadcast(intent);
    }

    private void broadcastRegFailed() {
        Intent failedIntent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_REG_FAILED");
        failedIntent.setPackage(getPackageName());
        sendBroadcast(failedIntent);
    }

    private void broadcastUserInfoChanged() {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_USER_INFO_CHANGED");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Builds the one reusable notification: fixed text, dismissed when tapped, and opening the
     * router activity. updateActivationNotification sets the titles later.
     */
    private void initNotification() {
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentText(getString(R.string.micloud_activating_account_notify_info));
        notificationBuilder.setSmallIcon(R.drawable.notif_micloud);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        PendingIntent intent = createActivityPendingIntent(MiCloudEntryRouterActivity.class);
        notificationBuilder.setContentIntent(intent);
    }

    /**
     * Sets the title and ongoing flag from activateState, where DEFAULT changes nothing, and posts
     * only when notifications are enabled. The builder changes either way, so enabling later posts
     * the latest title.
     */
    private void updateActivationNotification(int id, Notification.Builder builder) {
        switch (activateState) {
            case ACTIVATING: {
                notificationBuilder.setContentTitle(getString(R.string.micloud_activating_account_notify_title));
                notificationBuilder.setOngoing(true);
                break;
            }
            case SUCCESS: {
                notificationBuilder.setContentTitle(getString(R.string.micloud_activate_account_success_notify_title));
                notificationBuilder.setOngoing(false);
                break;
            }
            case FAIL: {
                notificationBuilder.setContentTitle(getString(R.string.micloud_activate_account_fail_notify_title));
                notificationBuilder.setOngoing(false);
                break;
            }
            default:break;
        }
        if (notificationEnabled) {
            notificationManager.notify(id, builder.getNotification());
        }
    }

    private void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    private PendingIntent createActivityPendingIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Enabling reposts the notification only for ACTIVATING and FAIL, so a SUCCESS notification is
     * not shown again. Disabling removes any posted notification.
     */
    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
        if (notificationEnabled) {
            if (activateState == ActivateState.ACTIVATING ||
                    activateState == ActivateState.FAIL) {
                updateActivationNotification(NOTIFICATION_ID, notificationBuilder);
            }
        } else {
            cancelNotification(NOTIFICATION_ID);
        }
    }

    /**
     * Same as the four-argument form with notify set to false.
     */
    public static void setFindDeviceEnabled(Context context, Account account, boolean enable) {
        setFindDeviceEnabled(context, account, enable, false);
    }

    /**
     * Starts the service only when the requested state differs from the saved one; otherwise it
     * logs and returns without touching the busy flag. busy is set before the start, so isBusy
     * reports true until handleEnableFindDevice reports its result.
     */
    public static void setFindDeviceEnabled(Context context, Account account,
                                            boolean enable, boolean notify) {
        boolean enabled = isFindDeviceEnabled(context, account);
        if (enable == enabled) {
            LogHelper.warn(TAG, "Find Device already enabled or disabled");
            return;
        }

        setBusy(true);
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.ENABLE_FIND_DEVICE");
        intent.putExtra("extra_account", account);
        intent.putExtra("extra_enable_device", enable);
        intent.putExtra("extra_notify_user", notify);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public static boolean isBusy() {
        return busy;
    }

    private static void setBusy(boolean value) {
        busy = value;
    }

    private static void storeFindDeviceEnabled(Context context, Account account, boolean enabled) {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Saved as the strings "true" or "false", matching the check in isFindDeviceEnabled.
        am.setUserData(account, "extra_find_device_enabled", enabled ? "true" : "false");
    }

    public static void saveFindDeviceEnabled(Context context, Account account, boolean enabled) {
        storeFindDeviceEnabled(context, account, enabled);
    }

    public static boolean isFindDeviceEnabled(Context context, Account account) {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        String enabled = am.getUserData(account, "extra_find_device_enabled");
        // A missing value or any value other than "true" counts as disabled.
        return "true".equals(enabled);
    }

    public static void broadcastFindDeviceStatus(Context context, boolean enabled) {
        // No package is set, so a receiver for this action in any app gets the broadcast.
        Intent intent = new Intent("com.xiaomi.action.FIND_DEVICE_STATUS_CHANGED");
        intent.putExtra("find_device_enabled", enabled);
        context.sendBroadcast(intent);
    }

    public static void requestUserInfoQuery(Context context) {
        // Uses an explicit component, so onStartCommand of this service queues message 3.
        Intent intent = new Intent(context, MiCloudTaskService.class);
        intent.setAction("com.xiaomi.mmslite.xmsf.action.QUERY_USER_INFO");
        context.startService(intent);
    }
}
