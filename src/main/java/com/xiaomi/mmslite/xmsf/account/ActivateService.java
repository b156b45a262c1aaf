/*
 * Runs per-SIM activation: it sends an activation SMS through a stored gateway, polls the server
 * for the phone number tied to the hashed device and SIM ids, then fetches a SIM user id and pass
 * token, and bindSim obtains a phone ticket for an account. Per-slot results sit in static arrays
 * that outlive one service instance, while tasks, latches and locks are rebuilt in every onCreate.
 * Intents become messages for three handlers, and each inserted slot gets its own checker thread.
 * The steps retry along AccountConstants.retryDelays, and bindSim and queryPhoneBySms keep results
 * only under the slot's lock, which restartSim also takes.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.cloud.StatsLogger;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedCaptchaException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;
import com.xiaomi.mmslite.xmsf.account.model.SimCardInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import mifx.miui.account.AccountHelper;
import mifx.miui.analytics.AnalyticsTracker;
import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.AccountService;
import mifx.miui.net.CloudClient;
import mifx.miui.net.CloudCoder;
import mifx.miui.net.ResultFuture2;
import mifx.miui.net.ServiceCallback;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.CipherException;
import mifx.miui.net.exception.InvalidResponseException;
import mifx.miui.telephony.PhoneNumberUtils2;
import mifx.miui.telephony.exception.IllegalDeviceException;
import mifx.miui.util.LogFormatter;
import mifx.miui.util.MiCloudSyncUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateService extends Service {
    /**
     * Limit on consecutive failed device-info uploads before uploadDevSettings stops re-enabling
     * the connectivity receiver; with 3, failures one to three re-enable it, the fourth and later
     * only log, and a successful upload resets uploadRetryCount to 0.
     */
    private static final int MAX_CLOUD_UPLOAD_RETRY_COUNT = 3;
    /**
     * Preference keys of the single stored activation read by readSavedActivateInfo; the per-slot
     * list is kept separately under pref_activate_info by saveActivateInfo.
     */
    private static final String PREF_ACTIVATED_SIM_ID = "pref_activated_sim_id";
    private static final String PREF_PHONE = "pref_phone";
    private static final String PREF_SIM_ID = "pref_sim_id";
    /**
     * Name of the JSON array holding one object per slot, written by saveActivateInfo and read
     * back by parseActivateInfos.
     */
    private static final String RPOP_ACTIVATE_INFO = "activate_info";
    /**
     * Written only through setActivateState: notifyActivateFailed sets 7 and resetActivateState
     * sets 0; volatile so getActivateState sees the latest write from any thread without a lock.
     */
    private static volatile int activateState;
    /**
     * Static, so activation results outlive one service instance; onCreate creates it only when
     * null, sized by the phone count at that moment, and restartSim swaps in a fresh
     * ActivationInfo for a slot instead of clearing fields.
     */
    static volatile AtomicReferenceArray<ActivationInfo> activateInfos;
    /**
     * Random password carried by the activation SMS, stored by queryPhoneBySms only after a
     * confirmed send with the SIM still present, and required by acquireSimPassToken as the login
     * password of the SIM user.
     */
    static volatile AtomicReferenceArray<String> simPasswords;
    /**
     * Phone ticket from bindSim; a non-null entry makes bindSim return true with no network call,
     * so it has to be cleared, as restartSim does, before a new bind can happen.
     */
    static volatile AtomicReferenceArray<String> phoneTickets;
    /**
     * Whether an activation SMS is on record for the slot; queryPhoneBySms skips sending when this
     * is true and both hashed ids are present. onCreate resets every entry to false, so a
     * recreated service sends again.
     */
    static volatile AtomicReferenceArray<Boolean> smsSents;
    /**
     * Insert state per slot, seeded from telephony in onCreate and changed only in restartSim;
     * bindSim and queryPhoneBySms read it under the slot's lock before keeping any result.
     */
    static AtomicReferenceArray<Boolean> simInsertStates;
    // one bit per SIM index
    static final AtomicInteger simStateMask = new AtomicInteger();
    /**
     * Set true by startActivate and startActivateAllSims before their intent is sent; built with
     * two entries, so only slots 0 and 1 are valid indexes.
     */
    static AtomicReferenceArray<Boolean> pendingActivations = new AtomicReferenceArray<>(new Boolean[]{Boolean.valueOf(false),
            Boolean.valueOf(false)});
    /**
     * Static count of consecutive failed uploads, shared across service instances and compared
     * with MAX_CLOUD_UPLOAD_RETRY_COUNT in uploadDevSettings.
     */
    private static int uploadRetryCount = 0;
    /**
     * One latch per slot with count 1, waited on through awaitLatch; restartSim replaces a latch
     * that has already reached zero so waiters block again, and leaves one still at 1 in place.
     */
    volatile AtomicReferenceArray<CountDownLatch> simReadyLatches;
    /**
     * Per-slot checker threads, assigned only by startSimThread; restartSim and onDestroy
     * interrupt the thread held here.
     */
    private Thread[] simThreads;
    /**
     * Shared tasks assigned outside this class; onDestroy cancels each one that is set.
     */
    SmsGatewayFetchTask activateTask;
    GetUserSecurityTask phoneQueryTask;
    private AccountService binderStub;
    private HandlerThread workThread;
    private HandlerThread simThread;
    private Handler simHandler;
    /**
     * Receives every progress update and the per-slot callback PendingIntent; onDestroy drops it
     * after the threads and tasks have been stopped.
     */
    SimActivationNotifier progressReporter;
    /**
     * Per-slot task holders, rebuilt in every onCreate and cancelled with interruption in
     * onDestroy.
     */
    volatile AtomicReferenceArray<ActivatePhoneTask> activateTasks;
    volatile SimBindTask[] queryTasks;
    volatile SimUserFetchTask[] smsTasks;
    volatile AtomicReferenceArray<Boolean> simActivateFlags;
    volatile ActivateStatusTask[] gatewayTasks;
    private AnalyticsTracker mAnalytics;
    private Handler workHandler;
    /**
     * Registered binder callbacks; dispatchEventCode walks and prunes it under its monitor, and
     * bindSim takes the same monitor when writing phoneTickets.
     */
    final List<ActivateRequest> eventCallbacks = new LinkedList<>();
    /**
     * One monitor per slot, appended in slot order in onCreate so simLocks.get(i) belongs to slot
     * i; restartSim, bindSim and queryPhoneBySms hold it while reading or changing simInsertStates
     * and the slot's results.
     */
    final List<Object> simLocks = new ArrayList<>();
    /**
     * Serializes getUserServiceToken so two threads needing a fresh token do not both log in; it
     * is taken before userDataLock, and invalidateUserServiceToken takes only userDataLock, so the
     * two never nest in the opposite order.
     */
    private final Object accountLock = new Object();
    /**
     * Guards each read and write of the cached user service token kept in AccountManager user
     * data.
     */
    final Object userDataLock = new Object();
    final Object pendingLock = new Object();
    /**
     * Core size 1, up to 5 threads, 30-second keep-alive; onCreate installs DiscardPolicy, so
     * tasks rejected after shutdownNow in onDestroy are dropped without an exception.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    /**
     * Serializes saveActivateInfo so concurrent saves do not interleave building and writing the
     * JSON.
     */
    private final Object activateInfoLock = new Object();
    /**
     * Receives messages 1 and 2 from onStartCommand; onDestroy removes its queued messages of
     * several kinds before teardown.
     */
    final Handler mHandler = new ActivateHandler(this);

    @Override
    public void onCreate() {
        int simIndex = 0;
        super.onCreate();
        progressReporter = new SimActivationNotifier(this);
        // The phone count fixes the length of every per-slot array; a slot index at or above it is
        // out of range throughout this class.
        SimTelephonyApi telephony = TelephonyManagerFactory.getTelephonyManager(this);
        int phoneCount = telephony.getPhoneCount();
        // The static arrays are created only when null, so a second onCreate in the same process
        // keeps earlier ids, tokens and passwords along with their original length.
        if (activateInfos == null) {
            activateInfos = new AtomicReferenceArray<>(phoneCount);
            // Every slot starts with an empty ActivationInfo, so readers such as isSimActivated
            // and acquireSimUserId do not meet a null entry.
            for (int i = 0; i < activateInfos.length(); i++) {
                activateInfos.set(i, new ActivationInfo());
            }
        }
        if (simPasswords == null) {
            simPasswords = new AtomicReferenceArray<>(phoneCount);
        }
        if (phoneTickets == null) {
            phoneTickets = new AtomicReferenceArray<>(phoneCount);
        }
        if (smsSents == null) {
            smsSents = new AtomicReferenceArray<>(phoneCount);
        }
        if (simInsertStates == null) {
            simInsertStates = new AtomicReferenceArray<>(phoneCount);
        }
        // Task holders, flags and latches belong to this instance and start empty on every
        // creation.
        activateTasks = new AtomicReferenceArray<>(phoneCount);
        queryTasks = new SimBindTask[phoneCount];
        smsTasks = new SimUserFetchTask[phoneCount];
        simActivateFlags = new AtomicReferenceArray<>(phoneCount);
        gatewayTasks = new ActivateStatusTask[phoneCount];
        simReadyLatches = new AtomicReferenceArray<>(phoneCount);
        // smsSents and simActivateFlags start false for every slot even when the static arrays
        // were reused, and each slot gets a new latch with count 1.
        for (int i = 0; i < phoneCount; i++) {
            simLocks.add(new Object());
            simInsertStates.set(i, telephony.isSimInserted(i));
            smsSents.set(i, false);
            simActivateFlags.set(i, false);
            simReadyLatches.set(i, new CountDownLatch(1));
        }
        // Dropping rather than throwing keeps execute calls quiet once shutdownNow has run.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        // Two looper threads: workHandler takes upload requests (message 7) and simHandler takes
        // SIM state changes (message 9), so those messages run in order on their own threads
        // rather than on mHandler.
        workThread = new HandlerThread("WorkHandlerThread");
        workThread.start();
        workHandler = new ActivateServiceHandler(this, workThread.getLooper());
        simThread = new HandlerThread("SimHandlerThread");
        simThread.start();
        simHandler = new ActivateServiceHandler2(this, simThread.getLooper());
        simThreads = new Thread[phoneCount];
        // Only inserted slots get a checker thread and a state broadcast; empty slots stay null in
        // simThreads until restartSim sees an insertion.
        for (; simIndex < simThreads.length; simIndex++) {
            LogHelper.v("ActivateService",
                    "onCreate: insert state for sim " + simIndex + " is " + String.valueOf(simInsertStates.get(simIndex)));
            if (simInsertStates.get(simIndex).booleanValue()) {
                startSimThread(simIndex);
                sendBroadcast(new Intent("com.xiaomi.mmslite.xmsf.action.MICLOUD_SIM_STATE_CHANGED")
                        .putExtra("sim_index", simIndex).putExtra("sim_inserted", simInsertStates.get(simIndex)));
            }
        }
        // Queues upload option 3 at start, the same option restartSim queues after every SIM
        // change.
        workHandler.obtainMessage(7, Integer.valueOf(3)).sendToTarget();
        // The analytics session opened here is closed by endSession in onDestroy.
        mAnalytics = AnalyticsTracker.getInstance();
        mAnalytics.startSession(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int simIndex = 0;
        String action = intent.getAction();
        if ("com.xiaomi.mmslite.xmsf.action.INTERNAL_NOTIFY_SIM_STATE_CHANGED".equals(action)) {
            int changedSim = intent.getIntExtra("extra_sim_index", -1);
            boolean inserted = intent.getBooleanExtra("extra_sim_inserted", false);
            LogHelper.v("ActivateService",
                    "onStartCommand ACTION_INTERNAL_NOTIFY_SIM_STATE_CHANGED simIndex = " + changedSim + " inserted = "
                    + inserted);
            // A missing index (-1) makes the intent a no-op.
            if (changedSim != -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_sim_index", changedSim);
                bundle.putBoolean("extra_sim_inserted", inserted);
                // The new state goes to simHandler in a Bundle as message 9; when the SIM was
                // removed, message 2 for the same slot is also queued on mHandler.
                Message message = simHandler.obtainMessage(9);
                message.setData(bundle);
                message.sendToTarget();
                if (!inserted) {
                    Bundle cancelBundle = new Bundle();
                    cancelBundle.putInt("extra_sim_index", changedSim);
                    Message cancelMessage = mHandler.obtainMessage(2);
                    cancelMessage.setData(cancelBundle);
                    cancelMessage.sendToTarget();
                }
            }
        } else if ("com.xiaomi.mmslite.xmsf.action.START_ACTIVATE".equals(action)) {
            // activateOthers comes only from extra_enable_other_micloud_service, which
            // startActivateAllSims sets and startActivate leaves out, so single-slot starts carry
            // false.
            boolean activateOthers = intent.getBooleanExtra("extra_enable_other_micloud_service", false);
            boolean activateAllSim = intent.getBooleanExtra("extra_activate_all_sim", false);
            boolean forceSend = intent.getBooleanExtra("extra_force_send", false);
            LogHelper.v("ActivateService",
                    "onStartCommand ACTION_START_ACTIVATE_PHONE activateOthers=" + activateOthers + " allSim="
                    + activateAllSim + " allowSend=" + forceSend);
            // One message 1 per slot, all sharing the same flags; on a two-slot phone this queues
            // sim_index 0 then 1 on mHandler in that order.
            if (activateAllSim) {
                int phoneCount = TelephonyManagerFactory.getTelephonyManager(this).getPhoneCount();
                for (; simIndex < phoneCount; simIndex++) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_force_send", forceSend);
                    bundle.putBoolean("extra_activate_others", activateOthers);
                    bundle.putInt("extra_sim_index", simIndex);
                    Message message = mHandler.obtainMessage(1);
                    message.setData(bundle);
                    LogHelper.v("ActivateService",
                            "onStartCommand sends MSG_START_ACTIVATE_TASK for sim " + simIndex);
                    message.sendToTarget();
                }
            } else {
                // Without extra_sim_index nothing is queued.
                int requestedSim = intent.getIntExtra("extra_sim_index", -1);
                if (requestedSim != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_force_send", forceSend);
                    bundle.putBoolean("extra_activate_others", activateOthers);
                    bundle.putInt("extra_sim_index", requestedSim);
                    Message message = mHandler.obtainMessage(1);
                    message.setData(bundle);
                    LogHelper.v("ActivateService",
                            "onStartCommand sends MSG_START_ACTIVATE_TASK for sim " + requestedSim);
                    message.sendToTarget();
                }
            }
        } else if ("com.xiaomi.mmslite.xmsf.action.UPLOAD_SIM_ON_DEVICE".equals(action)) {
            LogHelper.v("ActivateService", "onStartCommand ACTION_UPLOAD_SIM_ON_DEVICE");
            // Removing queued upload messages first collapses repeated requests so only the latest
            // option runs; a missing extra posts -1.
            workHandler.removeMessages(7);
            workHandler.obtainMessage(7, Integer.valueOf(intent.getIntExtra("extra_upload_opt", -1))).sendToTarget();
        } else if ("com.xiaomi.mmslite.xmsf.action.ACTION_SET_ACTIVATE_PROGRESS_CALLBACK".equals(action)) {
            int callbackSim = intent.getIntExtra("extra_sim_index", -1);
            PendingIntent callback = (PendingIntent) intent.getParcelableExtra("EXTRA_CALLBACK");
            // Hands the caller's PendingIntent to progressReporter for that slot.
            progressReporter.replacePendingIntent(callbackSim, callback);
        }
        // 2 is START_NOT_STICKY: after being killed the service is not recreated until another
        // intent arrives, so getAction above never sees a null restart intent.
        return 2;
    }

    @Override
    public void onDestroy() {
        // Queued mHandler messages are dropped first so none start while the threads and tasks
        // below are being stopped.
        mHandler.removeMessages(3);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(5);
        mHandler.removeMessages(4);
        mHandler.removeMessages(10);
        // quit discards messages still queued on the work and SIM loopers.
        workThread.quit();
        simThread.quit();
        // Cancelling with interruption lets tasks sleeping in waitForRetry or blocked on a latch
        // see the interrupt; the retry loops in this class stop once isInterrupted is true.
        for (int i = 0; i < activateTasks.length(); i++) {
            ActivatePhoneTask task = activateTasks.get(i);
            if (task != null) {
                task.cancel(true);
            }
        }
        for (SimBindTask task : queryTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        for (SimUserFetchTask task : smsTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        for (ActivateStatusTask task : gatewayTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        // Checker threads are interrupted, not joined, so they may still be finishing when
        // onDestroy returns.
        for (Thread thread : simThreads) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        if (activateTask != null) {
            activateTask.cancel(true);
        }
        if (phoneQueryTask != null) {
            phoneQueryTask.cancel(true);
        }
        // shutdownNow interrupts running executor work and discards queued tasks.
        executor.shutdownNow();
        mAnalytics.endSession();
        progressReporter = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created lazily once per instance, so repeated binds get the same binder.
        if (binderStub == null) {
            binderStub = new ActivateServiceImpl(this);
        }
        return binderStub.asBinder();
    }

    /**
     * Starts a SimActivationCheckTask for the slot and records the thread so restartSim and
     * onDestroy can interrupt it; a thread already in that slot is overwritten, so the caller
     * handles it first, as restartSim does.
     */
    private void startSimThread(int simIndex) {
        Thread thread = new Thread(new SimActivationCheckTask(this, simIndex));
        thread.start();
        simThreads[simIndex] = thread;
    }

    /**
     * Builds one ActivationInfo from the single-SIM preference keys with the same field mapping as
     * saveActivateInfo and parseActivateInfos: the activated device id goes into userId, the
     * activated SIM id into securityToken, the SIM id into simIccId and the SIM pass token into
     * serviceToken.
     */
    final ActivationInfo readSavedActivateInfo() {
        String simId = PrefStore.getString(this, PREF_SIM_ID);
        String phone = PrefStore.getString(this, PREF_PHONE);
        String simUserId = PrefStore.getString(this, "pref_sim_uid");
        String simPassToken = PrefStore.getString(this, "pref_sim_pass_token");
        String activatedDeviceId = PrefStore.getString(this, "pref_activated_dev_id");
        String activatedSimId = PrefStore.getString(this, PREF_ACTIVATED_SIM_ID);
        ActivationInfo info = new ActivationInfo();
        info.userId = activatedDeviceId;
        info.securityToken = activatedSimId;
        info.activatePhone = phone;
        info.simUserId = simUserId;
        info.simIccId = simId;
        info.serviceToken = simPassToken;
        return info;
    }

    /**
     * Returns false only when the server rejects the user or token (invalid credential, access
     * denied, authentication failure or unknown user). A successful login returns true; IO errors
     * and invalid responses are retried, and when the attempts run out or the thread is
     * interrupted the token still counts as valid, as it does when either argument is null.
     */
    final boolean checkPassToken(String userId, String passToken) {
        boolean valid = false;
        if (userId != null && passToken != null) {
            LogHelper.v("ActivateService", "checking activate tokens");
            int[] delays = AccountConstants.retryDelays;
            int next;
            // Each failed try is followed by waitForRetry with that try's delay, so with three
            // delays there are at most three logins.
            for (int attempt = 0; attempt < delays.length && !Thread.currentThread().isInterrupted(); attempt = next) {
                try {
                    CloudHelper.loginByPassToken(userId, passToken, null);
                    return true;
                } catch (IOException e) {
                    LogHelper.e("ActivateService", "IO exception when checking pass token", e);
                } catch (InvalidResponseException e) {
                    LogHelper.e("ActivateService", "Invalid response when checking pass token", e);
                } catch (InvalidCredentialException e) {
                    LogHelper.e("ActivateService", "invalid pass token for user: " + userId, e);
                    return valid;
                } catch (AccessDeniedException e) {
                    LogHelper.e("ActivateService", "access denied for user: " + userId, e);
                    return valid;
                } catch (AuthenticationFailureException e) {
                    LogHelper.e("ActivateService", "auth failed for user: " + userId, e);
                    return valid;
                } catch (InvalidUserNameException e) {
                    LogHelper.e("ActivateService", "no such a user: " + userId, e);
                    return valid;
                }
                next = attempt + 1;
                waitForRetry(delays[attempt]);
            }
            valid = true;
        } else {
            LogHelper.w("ActivateService", "user or passToken is null, check token skipped");
            valid = true;
        }
        return valid;
    }

    /**
     * Sleeps the given milliseconds only while connected; offline it blocks in
     * CloudClient.waitForNetwork instead, with no extra delay once the network returns. An
     * interrupt is re-asserted so the caller's isInterrupted check ends its retries.
     */
    private void waitForRetry(long delay) {
        if (CloudClient.isNetworkConnected(this)) {
            LogHelper.v("ActivateService", "network is connected, sleep: " + delay);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            try {
                CloudClient.waitForNetwork(this);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Blocks until the latch reaches zero; a null latch returns at once, and an interrupt ends the
     * wait with the interrupt flag set again for the caller.
     */
    final void awaitLatch(CountDownLatch latch) {
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Gets a phone ticket for the slot from the server and keeps it in phoneTickets; a ticket
     * already present means success with no call. The cached user service token, phone, deviceId
     * and simId must all be non-null, else false. An authentication or cipher error clears the
     * cached token, forces a fresh login and retries the query once.
     */
    protected boolean bindSim(int simIndex, Account account, String phone, String deviceId, String simId) {
        Set<SimCardInfo> simInfos = null;
        boolean bound;
        if (phoneTickets.get(simIndex) != null) {
            bound = true;
        } else {
            ExtendedAuthToken token = getUserServiceToken(account, false);
            if (token == null) {
                LogHelper.w("ActivateService", "failed to update user service token");
                bound = false;
            } else if (phone == null) {
                LogHelper.w("ActivateService", "phone is null, failed to query ticket");
                bound = false;
            } else if (deviceId != null && simId != null) {
                Set<SimCardInfo> requestInfos = new HashSet<>();
                // The request carries a single SIM, and only the first element of the returned set
                // is read.
                requestInfos.add(new SimCardInfo(simId, phone));
                boolean failed;
                try {
                    // lets the compiler accept the catch below
                    if (false) {
                        throw (AuthenticationFailureException) null;
                    }
                    simInfos = CloudHelper.querySimInfos(account.name, deviceId, requestInfos, token.authToken,
                            token.security);
                    failed = false;
                } catch (AuthenticationFailureException e) {
                    LogHelper.e("ActivateService", "auth error when update sim", e);
                    failed = true;
                } catch (CipherException e) {
                    LogHelper.e("ActivateService", "cipher error when update sim", e);
                    failed = true;
                }
                if (failed) {
                    // Clearing only takes effect if the stored token is still this one, so a token
                    // another thread already refreshed is left alone.
                    invalidateUserServiceToken(account, token.authToken, token.security);
                    ExtendedAuthToken newToken = getUserServiceToken(account, true);
                    if (newToken == null) {
                        LogHelper.w("ActivateService", "failed to update user service token");
                    } else {
                        try {
                            if (false) {
                                throw (AuthenticationFailureException) null;
                            }
                            simInfos = CloudHelper.querySimInfos(account.name, deviceId, requestInfos,
                                    newToken.authToken, newToken.security);
                            LogHelper.d("ActivateService", "sim info updated successfully after retry");
                        } catch (AuthenticationFailureException e) {
                            LogHelper.logFailure("ActivateService", "auth error when update sim after retry", e);
                        } catch (CipherException e) {
                            LogHelper.e("ActivateService", "cipher error when update sim", e);
                        }
                    }
                }
                // A null or empty result falls through to false.
                if (simInfos != null) {
                    Iterator<SimCardInfo> iterator = simInfos.iterator();
                    if (iterator.hasNext()) {
                        String ticket = iterator.next().getPhoneTicket();
                        // The slot lock makes the insert check and the ticket write atomic with
                        // restartSim; if the SIM was removed meanwhile, the ticket is cleared and
                        // false returned.
                        synchronized (simLocks.get(simIndex)) {
                            if (simInsertStates.get(simIndex).booleanValue()) {
                                synchronized (eventCallbacks) {
                                    phoneTickets.set(simIndex, ticket);
                                }
                                LogHelper.i("ActivateService", "bind SIM successfully for sim " + simIndex);
                                return true;
                            }
                            synchronized (eventCallbacks) {
                                phoneTickets.set(simIndex, null);
                            }
                            LogHelper.i("ActivateService", "bind SIM fail and no sim " + simIndex);
                            return false;
                        }
                    }
                }
                bound = false;
            } else {
                LogHelper.e("ActivateService", "failed to get device id or sim id, failed to bind");
                bound = false;
            }
        }
        return bound;
    }

    /**
     * Logs in as the SIM user with the password from the activation SMS and stores the returned
     * pass token in the slot's serviceToken; a token already present returns true with no network
     * call. The phone, SIM user id and SIM password must already be set, as queryPhoneBySms and
     * acquireSimUserId leave them on success, otherwise IllegalStateException is thrown.
     */
    final boolean acquireSimPassToken(int simIndex) {
        boolean acquired = false;
        ActivationInfo info = activateInfos.get(simIndex);
        if (info.serviceToken == null) {
            LogHelper.d("ActivateService", "querying SIM pass token");
            progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_acquire_sim_pass_token, false);
            String phone = info.activatePhone;
            String simUserId = info.simUserId;
            String simPassword = simPasswords.get(simIndex);
            if (phone == null || simUserId == null || simPassword == null) {
                throw new IllegalStateException("some arguments are null");
            }
            // IO errors and invalid responses are retried: every attempt but the last posts the
            // _wait progress string with false, and the last posts the final string with true;
            // with three delays, attempts 0 and 1 post the wait form and attempt 2 the final one.
            int[] delays = AccountConstants.retryDelays;
            AccountInfo2 accountInfo = null;
            for (int attempt = 0; !Thread.currentThread().isInterrupted() && attempt < delays.length; attempt++) {
                boolean failed;
                try {
                    accountInfo = CloudHelper.loginByPassword(simUserId, simPassword, null, null, null, null);
                    failed = false;
                } catch (IOException e) {
                    LogHelper.e("ActivateService", "IO exception when signing SIM", e);
                    if (attempt < delays.length - 1) {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_pass_token_server_io_error_wait, false);
                    } else {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_pass_token_server_io_error, true);
                    }
                    failed = true;
                } catch (InvalidResponseException e) {
                    LogHelper.e("ActivateService", "Invalid response when signing SIM", e);
                    if (attempt < delays.length - 1) {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_pass_token_server_error_wait, false);
                    } else {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_pass_token_server_error, true);
                    }
                    failed = true;
                } catch (InvalidCredentialException e) {
                    // Rejections (bad password, access denied, authentication failure,
                    // verification or captcha needed, unknown user) end the loop at once with a
                    // final progress update and no retry.
                    LogHelper.e("ActivateService", "Invalid passToken when signing SIM", e);
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_password_error, true);
                    break;
                } catch (AccessDeniedException e) {
                    LogHelper.e("ActivateService", "Access denied when signing SIM", e);
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_server_error, true);
                    break;
                } catch (AuthenticationFailureException e) {
                    LogHelper.e("ActivateService", "Auth failure when signing SIM", e);
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_server_error, true);
                    break;
                } catch (NeedVerificationException e) {
                    LogHelper.e("ActivateService", "Auth failure: need verification", e);
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_server_error, true);
                    break;
                } catch (NeedCaptchaException e) {
                    LogHelper.e("ActivateService", "Auth failure: need captcha code", e);
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_server_error, true);
                    break;
                } catch (InvalidUserNameException e) {
                    LogHelper.e("ActivateService", "Auth failure: no such a user", e);
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_server_error, true);
                    break;
                }
                // A null answer without an exception is retried like an error, using the no_info
                // progress strings.
                if (accountInfo != null) {
                    break;
                }
                if (attempt < delays.length - 1) {
                    if (!failed) {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_pass_token_server_no_info_wait, false);
                    }
                    // There is no wait after the last attempt; the loop ends and the method
                    // reports failure.
                    waitForRetry(delays[attempt]);
                } else if (!failed) {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_pass_token_server_no_info, true);
                }
            }
            if (accountInfo != null) {
                LogHelper.d("ActivateService", "got pass token");
                info.serviceToken = accountInfo.getPassToken();
                // sendSimActivated sets no package, so the phone and SIM user id reach any
                // receiver of the action.
                sendSimActivated(simIndex, phone, simUserId);
                acquired = true;
            }
            return acquired;
        }
        return true;
    }

    /**
     * Asks the server for the user id belonging to the slot's activated phone and stores it as
     * simUserId; a stored id returns true at once. The phone must already be set, as
     * queryPhoneBySms does on success, otherwise IllegalStateException is thrown.
     */
    final boolean acquireSimUserId(int simIndex) {
        boolean acquired = false;
        ActivationInfo info = activateInfos.get(simIndex);
        if (info.simUserId == null) {
            LogHelper.d("ActivateService", "querying SIM user id");
            progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_acquire_sim_user_id, false);
            String phone = activateInfos.get(simIndex).activatePhone;
            if (phone == null) {
                throw new IllegalStateException("phone is null");
            }
            // Only IO errors and invalid responses are caught, and both are retried with the same
            // wait and final progress pattern as acquireSimPassToken; other exceptions propagate
            // to the caller.
            int[] delays = AccountConstants.retryDelays;
            String userId = null;
            for (int attempt = 0; !Thread.currentThread().isInterrupted() && attempt < delays.length; attempt++) {
                boolean failed;
                try {
                    userId = CloudHelper.getMxUserId(phone);
                    failed = false;
                } catch (IOException e) {
                    LogHelper.e("ActivateService", "IO exception when querying mid", e);
                    if (attempt < delays.length - 1) {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_user_id_server_io_error_wait, false);
                    } else {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_user_id_server_io_error, true);
                    }
                    failed = true;
                } catch (InvalidResponseException e) {
                    LogHelper.e("ActivateService", "Invalid response when querying mid", e);
                    if (attempt < delays.length - 1) {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_user_id_server_error_wait, false);
                        failed = true;
                    } else {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_user_id_server_error, true);
                        failed = true;
                    }
                }
                // A non-null id ends the loop; a null answer with no exception is retried with the
                // no_info strings, and on the last attempt only the final no_info string is
                // posted.
                if (userId != null) {
                    break;
                }
                if (attempt < delays.length - 1) {
                    if (!failed) {
                        progressReporter.postStateUpdate(simIndex,
                                R.string.activate_status_desc_acquire_sim_user_id_server_no_info_wait, false);
                    }
                    waitForRetry(delays[attempt]);
                } else if (!failed) {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_sim_user_id_server_no_info, true);
                }
            }
            if (userId != null) {
                info.simUserId = userId;
                acquired = true;
            }
            return acquired;
        }
        return true;
    }

    /**
     * Finds the slot's phone number. With no SMS on record or a hashed id missing, it sends one
     * when allowSend is true and keeps the hashed ids and password only if the send was confirmed
     * with the SIM still present; it then polls the server for the phone tied to those ids and
     * stores it in activatePhone. With allowSend false and no record, the slot's SMS state is
     * wiped and false returned.
     */
    protected boolean queryPhoneBySms(int simIndex, boolean allowSend) {
        LogHelper.v("ActivateService", "queryPhoneBySms: simIndex=" + simIndex + " allowSend=" + allowSend);
        ActivationInfo info = activateInfos.get(simIndex);
        String activateDeviceId = info.userId;
        String activateSimId = info.securityToken;
        SimTelephonyApi telephony = TelephonyManagerFactory.getTelephonyManager(this);
        String simOperator = telephony.getSimOperator(simIndex);
        String simOperatorName = telephony.getSimOperatorName(simIndex);
        // Operator code and name joined together serve only as the stats value for success or
        // failure.
        String operatorInfo = simOperator + simOperatorName;
        String gateway;
        // Leaving this labelled block by break means the SMS step is done and the phone query
        // below runs; every other exit returns false.
        smsReady: {
            if (activateDeviceId == null || activateSimId == null || !smsSents.get(simIndex).booleanValue()) {
                if (allowSend) {
                    LogHelper.i("ActivateService", "an sms is required to activate the device");
                    LogHelper.v("ActivateService", "queryPhoneBySms: getting device id");
                    progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_getting_device_info, false);
                    String deviceId;
                    try {
                        if (false) {
                            throw (IllegalDeviceException) null;
                        }
                        // The device id always comes from slot zero, whatever simIndex is, while
                        // the SIM id below comes from the slot itself.
                        deviceId = telephony.getDeviceId2(MsimMiuiUtils.SLOT_ZERO);
                    } catch (IllegalDeviceException e) {
                        LogHelper.e("ActivateService", "error when get device id, activated aborted", e);
                        progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_getting_device_info,
                                true);
                        deviceId = null;
                    }
                    LogHelper.v("ActivateService", "queryPhoneBySms: getting simId");
                    progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_getting_sim_info, false);
                    String iccId;
                    try {
                        iccId = telephony.getRequiredSimId(simIndex);
                    } catch (IllegalDeviceException e) {
                        LogHelper.e("ActivateService", "error when get icc id, activated aborted", e);
                        progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_failed_getting_sim_info,
                                true);
                        iccId = null;
                    }
                    // If either id could not be read, false is returned without touching the
                    // slot's stored state.
                    if (deviceId != null && iccId != null) {
                        LogHelper.v("ActivateService", "queryPhoneBySms: getting smsGateway");
                        progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_getting_gateway, false);
                        // The gateway is picked by the slot's persisted index; see
                        // moveToNextGateway.
                        gateway = getSmsGateway(simIndex);
                        if (TextUtils.isEmpty(gateway)) {
                            LogHelper.w("ActivateService", "failed to get gw");
                            progressReporter.postStateUpdate(simIndex,
                                    R.string.activate_status_desc_failed_getting_gateway, true);
                            return false;
                        }
                        LogHelper.v("ActivateService", "queryPhoneBySms: Gateway is " + gateway);
                        String simPassword = null;
                        IntentFilter filter = new IntentFilter("com.xiaomi.mmslite.xmsf.action.ACTIVATE_SMS_SENT");
                        int attempts = 0;
                        boolean sent;
                        // Up to three send attempts; each one derives the hashed ids again and
                        // draws a new random password, so the password kept afterwards is the one
                        // carried by the SMS that succeeded.
                        while (true) {
                            if (Thread.currentThread().isInterrupted() || attempts >= 3) {
                                sent = false;
                                break;
                            }
                            attempts++;
                            activateDeviceId = CloudHelper.hashDeviceInfo(deviceId);
                            activateSimId = CloudHelper.hashDeviceInfo(iccId);
                            simPassword = CloudHelper.generateRandomHash();
                            CountDownLatch latch = new CountDownLatch(1);
                            SmsSentReceiver receiver = new SmsSentReceiver();
                            receiver.setLatch(latch);
                            receiver.reset();
                            Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.ACTIVATE_SMS_SENT");
                            intent.setPackage(getPackageName());
                            // setPackage keeps the sent-result broadcast inside this app, and
                            // FLAG_ONE_SHOT lets the PendingIntent fire only once.
                            PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                            // The receiver is registered before sending so the radio result cannot
                            // be missed, and unregistered in finally even if sending throws.
                            registerReceiver(receiver, filter);
                            try {
                                progressReporter.postStateUpdate(simIndex,
                                        R.string.activate_status_desc_prepare_sending_sms, false);
                                CloudHelper.sendSimRegSms(this, simIndex, sentIntent, activateDeviceId, activateSimId,
                                        simPassword, gateway);
                                progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_sending_sms,
                                        false);
                                LogHelper.i("ActivateService", "activate sms sent, waiting for radio response");
                                try {
                                    // Waits until the latch handed to the receiver reaches zero;
                                    // an interrupt ends the wait and the loop check above then
                                    // stops further attempts.
                                    latch.await();
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            } finally {
                                unregisterReceiver(receiver);
                            }
                            int result = receiver.getResult();
                            // -1 is treated as sent; any other code counts as one failed attempt
                            // and is logged to stats.
                            if (result == -1) {
                                progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_sms_sent, false);
                                LogHelper.w("ActivateService", "Activation SMS has been sent for sim " + simIndex);
                                sent = true;
                                break;
                            }
                            progressReporter.postStateUpdate(simIndex, R.string.activate_phone_send_sms_failed_notif,
                                    false);
                            LogHelper.w("ActivateService",
                                    "failed to send activate sms, result:" + result + ", count: " + attempts);
                            StatsLogger.logMessage(mAnalytics, "activate_err_sms_not_sent");
                        }
                        // The gateway index advances after every send round, successful or not, so
                        // the next SMS goes to the following gateway.
                        moveToNextGateway(simIndex);
                        // Results are kept only if the SIM is still inserted; restartSim takes
                        // this lock too, so a removal cannot slip between the check and the
                        // writes.
                        synchronized (simLocks.get(simIndex)) {
                            if (simInsertStates.get(simIndex).booleanValue() && sent) {
                                smsSents.set(simIndex, true);
                                info.simIccId = iccId;
                                info.userId = activateDeviceId;
                                info.securityToken = activateSimId;
                                simPasswords.set(simIndex, simPassword);
                                // Status 4 is broadcast when the SMS step is complete, both here
                                // and when an earlier send is reused.
                                sendStatusChanged(simIndex, 4);
                                LogHelper.i("ActivateService", "activate sms is sent");
                                break smsReady;
                            }
                            if (!sent) {
                                LogHelper.w("ActivateService",
                                        "failed to send sms for sim " + simIndex + " after retry");
                                progressReporter.postStateUpdate(simIndex,
                                        R.string.activate_phone_send_sms_failed_notif, false);
                            } else {
                                LogHelper.w("ActivateService",
                                        "activate sms is sent for sim " + simIndex + " but sim is absent");
                                progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_sim_absent,
                                        false);
                            }
                            // A failed send, or one whose SIM disappeared, wipes the slot's SMS
                            // state so the next activation sends anew.
                            smsSents.set(simIndex, false);
                            info.simIccId = null;
                            info.userId = null;
                            info.securityToken = null;
                            simPasswords.set(simIndex, null);
                            return false;
                        }
                    }
                    return false;
                }
                // With sending not allowed, any partial SMS state is forgotten so a later run with
                // sending allowed starts cleanly.
                smsSents.set(simIndex, false);
                info.simIccId = null;
                info.userId = null;
                info.securityToken = null;
                simPasswords.set(simIndex, null);
                LogHelper.v("ActivateService", "activate sms is not sent for " + simIndex);
                return false;
            }
            LogHelper.i("ActivateService", "SMS was sent previously, do NOT send now");
            sendStatusChanged(simIndex, 4);
            StatsLogger.logMessage(mAnalytics, "activate_retry_without_sms");
            // The gateway is unknown when an earlier SMS is reused, so the failure report receives
            // null.
            gateway = null;
        }
        int[] delays = AccountConstants.retryDelays;
        String activatedPhone = null;
        // Starts true so that if the thread is already interrupted and no query runs, the SMS
        // state below is kept for a later retry.
        boolean failed = true;
        for (int attempt = 0; attempt < delays.length && !Thread.currentThread().isInterrupted(); attempt++) {
            failed = false;
            progressReporter.postStateUpdate(simIndex, R.string.activate_status_desc_acquire_phone_number, false);
            try {
                // Queries with the same hashed ids that went out in the SMS; a null answer without
                // an error is retried like an error.
                activatedPhone = CloudHelper.queryActivatedPhone(activateDeviceId, activateSimId);
            } catch (IOException e) {
                failed = true;
                LogHelper.e("ActivateService", "IO exception when querying phone", e);
                if (attempt < delays.length - 1) {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_phone_number_server_io_error_wait, false);
                } else {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_phone_number_server_io_error, true);
                }
            } catch (InvalidResponseException e) {
                failed = true;
                LogHelper.e("ActivateService", "Invalid  response received", e);
                if (attempt < delays.length - 1) {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_phone_number_server_error_wait, false);
                } else {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_phone_number_server_error, true);
                }
            }
            if (activatedPhone != null) {
                // The number is masked by toLoggableNumber before it reaches the log.
                LogHelper.d("ActivateService", "get phone: " + PhoneNumberUtils2.toLoggableNumber(activatedPhone, 1));
                break;
            }
            if (attempt < delays.length - 1) {
                if (!failed) {
                    progressReporter.postStateUpdate(simIndex,
                            R.string.activate_status_desc_acquire_phone_number_server_no_info_wait, false);
                }
                waitForRetry(delays[attempt]);
            } else if (!failed) {
                progressReporter.postStateUpdate(simIndex,
                        R.string.activate_status_desc_acquire_phone_number_server_no_info, true);
            }
        }
        boolean succeeded;
        if (activatedPhone != null) {
            // Stored in the slot's current ActivationInfo, where acquireSimUserId and
            // acquireSimPassToken require it.
            activateInfos.get(simIndex).activatePhone = activatedPhone;
            StatsLogger.logMessageWithValue(mAnalytics, "activate_success", operatorInfo);
            succeeded = true;
        } else {
            // The device id is hashed again with CloudCoder before going into the failure report.
            ActivateFailureReporter.report(this, simOperator, simOperatorName, gateway, "phone not found",
                    CloudCoder.hashDeviceInfo(activateDeviceId));
            // failed reflects only the last attempt: if the server answered without a phone, the
            // SMS record and ids are cleared so the next run sends a new SMS; after an IO or
            // response error they are kept so the same SMS can be queried again.
            if (!failed) {
                smsSents.set(simIndex, false);
                simPasswords.set(simIndex, null);
                info.userId = null;
                info.securityToken = null;
            }
            StatsLogger.logMessageWithValue(mAnalytics, "activate_err_phone_not_get", operatorInfo);
            LogHelper.w("ActivateService", "failed to activate SIM by sms");
            succeeded = false;
        }
        return succeeded;
    }

    /**
     * Broadcast with no package set, so any receiver of the action gets the phone, slot and user
     * id.
     */
    private void sendSimActivated(int simIndex, String phone, String userId) {
        Intent intent = new Intent("com.xiaomi.action.SIM_ACTIVATED");
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_sim_index", simIndex);
        intent.putExtra("extra_user_id", userId);
        sendBroadcast(intent);
    }

    /**
     * With mmsOnly the broadcast reaches only this app; otherwise it goes to any receiver of the
     * action.
     */
    final void sendActivateAllMiServices(String phone, String userId, boolean mmsOnly, int simIndex) {
        Intent intent = new Intent("com.xiaomi.action.ACTIVATE_ALL_MI_SERVICES");
        if (mmsOnly) {
            intent.setPackage(getPackageName());
        }
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_sim_index", simIndex);
        sendBroadcast(intent);
    }

    /**
     * Posts a notification that opens the activation screen for the account's first matching sync
     * authority, with error code 7, and sets the static state to 7; when no authority qualifies
     * nothing is posted and the state is unchanged.
     */
    void notifyActivateFailed(int simIndex, Account account) {
        String authority = findSyncAuthority(account);
        if (authority != null) {
            Intent intent = AccountUtils.buildActivateIntent(this, account, authority);
            intent.putExtra("account", account);
            intent.putExtra("authority", authority);
            intent.putExtra("extra_activate_err_code", 7);
            intent.putExtra("extra_sim_index", simIndex);
            // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with request code 0, so the
            // extras reflect this call, and the fixed notification id below replaces an earlier
            // notification of this kind.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setTicker(getString(R.string.activate_fail_notification_title));
            builder.setContentTitle(getString(R.string.activate_fail_notification_title));
            builder.setContentText(getString(R.string.sim_changed_notification_content));
            builder.setSmallIcon(R.drawable.notif_micloud);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            ((NotificationManager) getSystemService("notification")).notify(268435457, builder.getNotification());
            setActivateState(7);
            StatsLogger.logMessage(mAnalytics, "activate_sim_not_activated");
        }
    }

    /**
     * Returns the first user-visible sync adapter authority for the account's type that
     * MiCloudSyncUtils accepts as a sync provider and that has automatic sync on for the account;
     * null when none does.
     */
    private String findSyncAuthority(Account account) {
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (type.isUserVisible() && account.type.equals(type.accountType)) {
                String authority = type.authority;
                if (MiCloudSyncUtils.isSyncProvider(authority)
                        && ContentResolver.getSyncAutomatically(account, authority)) {
                    return authority;
                }
            }
        }
        return null;
    }

    /**
     * Same as the three-argument form with no result Bundle.
     */
    protected void dispatchEventCode(EVENT event, int code) {
        dispatchEventCode(event, code, null);
    }

    /**
     * Answers and removes every callback registered for event. Code 0 calls onResult with the
     * Bundle; 3 and 5 map to error 1 with a message such as activation failed, code:5, 4 to 2, 7
     * to 3 and 8 to 4 through onError. Any other code throws IllegalStateException before a
     * callback is touched, and callbacks for other events stay registered.
     */
    protected void dispatchEventCode(EVENT event, int code, Bundle result) {
        StringBuilder builder = new StringBuilder();
        int errorCode;
        switch (code) {
            case 0:
                errorCode = -1;
                break;
            case 3:
            case 5:
                errorCode = 1;
                builder.append("activation failed, code:").append(code);
                break;
            case 4:
                errorCode = 2;
                builder.append("invalid response from server");
                break;
            case 7:
                errorCode = 3;
                builder.append("no activate Xiaomi account");
                break;
            case 8:
                errorCode = 4;
                builder.append("IO error");
                break;
            default:
                throw new IllegalStateException("unhandled result:" + code);
        }
        if (errorCode == -1) {
            synchronized (eventCallbacks) {
                Iterator<ActivateRequest> iterator = eventCallbacks.iterator();
                while (iterator.hasNext()) {
                    ActivateRequest request = iterator.next();
                    if (request.event == event) {
                        try {
                            request.callback.onResult(result);
                            // Unlinking after the answer keeps the death watcher from firing for a
                            // request already handled.
                            request.callback.asBinder().unlinkToDeath(request.task, 0);
                        } catch (RemoteException e) {
                            // the caller has gone away
                        }
                        // Removed even when the remote call failed, so a dead caller is not called
                        // again.
                        iterator.remove();
                    }
                }
            }
        } else {
            String message = builder.toString();
            synchronized (eventCallbacks) {
                Iterator<ActivateRequest> iterator = eventCallbacks.iterator();
                while (iterator.hasNext()) {
                    ActivateRequest request = iterator.next();
                    if (request.event == event) {
                        try {
                            request.callback.onError(errorCode, message);
                            request.callback.asBinder().unlinkToDeath(request.task, 0);
                        } catch (RemoteException e) {
                            // the caller has gone away
                        }
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * linkToDeath runs first and throws RemoteException if the caller's process is already gone,
     * in which case nothing is added; the watcher is given the request through setRemoteObj, and
     * dispatchEventCode unlinks it after answering.
     */
    void registerCallback(EVENT event, ServiceCallback callback) throws RemoteException {
        BinderDeathWatcher deathRecipient = new BinderDeathWatcher(this);
        callback.asBinder().linkToDeath(deathRecipient, 0);
        ActivateRequest request = new ActivateRequest(event, callback, deathRecipient);
        deathRecipient.setRemoteObj(request);
        eventCallbacks.add(request);
    }

    /**
     * Returns the cached user service token from account user data, logging in with the account's
     * pass token for a new one when none is cached or forceRefresh is true. The account password
     * may hold either a plain pass token or an ExtendedAuthToken, whose authToken part is then
     * used. Any login failure returns null and leaves the cache as it was.
     */
    ExtendedAuthToken getUserServiceToken(Account account, boolean forceRefresh) {
        synchronized (accountLock) {
            AccountManager manager = AccountManager.get(this);
            String userData;
            synchronized (userDataLock) {
                userData = manager.getUserData(account, "extra_user_service_token");
            }
            ExtendedAuthToken token = ExtendedAuthToken.parse(userData);
            if (token == null || forceRefresh) {
                // An empty password returns null without a login attempt.
                String password = manager.getPassword(account);
                if (TextUtils.isEmpty(password)) {
                    LogHelper.w("ActivateService", "empty pass token, failed to get user st");
                    token = null;
                } else {
                    ExtendedAuthToken passToken = ExtendedAuthToken.parse(password);
                    String plainPassToken = passToken != null ? passToken.authToken : password;
                    try {
                        AccountInfo2 accountInfo = CloudHelper.loginByPassToken(account.name, plainPassToken,
                                "passportapi");
                        // The new service token and security are stored together in plain form,
                        // which parse reads back on the next call.
                        token = ExtendedAuthToken.build(accountInfo.getServiceToken(), accountInfo.getSecurity());
                        synchronized (userDataLock) {
                            manager.setUserData(account, "extra_user_service_token", token.toPlain());
                        }
                        LogHelper.i("ActivateService", "user service token updated");
                    } catch (Exception e) {
                        LogHelper.e("ActivateService", "error when update user service token", e);
                        token = null;
                    }
                }
            }
            return token;
        }
    }

    /**
     * Clears the cached token only if both authToken and security match what is stored; if another
     * thread already refreshed the token, the strings differ, the new one is kept and false is
     * returned. The calling pid is logged either way.
     */
    boolean invalidateUserServiceToken(Account account, String authToken, String security) {
        AccountManager accountManager = (AccountManager) getSystemService("account");
        synchronized (userDataLock) {
            ExtendedAuthToken token = ExtendedAuthToken.parse(accountManager.getUserData(account,
                    "extra_user_service_token"));
            boolean cleared;
            if (token != null && token.authToken.equals(authToken) && token.security.equals(security)) {
                accountManager.setUserData(account, "extra_user_service_token", null);
                LogHelper.i("ActivateService", "user service token is cleared, pid: " + Binder.getCallingPid());
                cleared = true;
            } else {
                LogHelper.w("ActivateService",
                        "security not found, failed to invalid, pid: " + Binder.getCallingPid());
                cleared = false;
            }
            return cleared;
        }
    }

    /**
     * Delegates to the slot's ActivationInfo; the slot must be below the phone count.
     */
    final boolean isSimActivated(int simIndex) {
        return activateInfos.get(simIndex).isActivated();
    }

    /**
     * Reads the list written by saveActivateInfo with the same key-to-field mapping. An object
     * missing any of the six keys makes getString throw and only that entry is skipped; a bad top
     * level yields an empty list, so the result is never null.
     */
    public static List<ActivationInfo> parseActivateInfos(String json) {
        List<ActivationInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray(RPOP_ACTIVATE_INFO);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ActivationInfo info = new ActivationInfo();
                    info.userId = jsonObject.getString("dev_id");
                    info.securityToken = jsonObject.getString("sim_id");
                    info.activatePhone = jsonObject.getString("phone");
                    info.simUserId = jsonObject.getString("sim_user_id");
                    info.serviceToken = jsonObject.getString("sim_pass_token");
                    info.simIccId = jsonObject.getString("sim_serial");
                    list.add(info);
                } catch (JSONException e) {
                    LogHelper.e("ActivateService", "failed to parse individual activate info", e);
                }
            }
        } catch (JSONException e) {
            LogHelper.e("ActivateService", "failed to parse activate info", e);
        }
        return list;
    }

    /**
     * Writes every slot's ActivationInfo as one JSON array under pref_activate_info. org.json
     * drops a key whose value is null, so a slot with an unset field is stored without that key.
     * After a JSON error the object built so far, possibly empty, is still written.
     */
    final void saveActivateInfo() {
        synchronized (activateInfoLock) {
            JSONObject object = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < activateInfos.length(); i++) {
                    ActivationInfo info = activateInfos.get(i);
                    JSONObject item = new JSONObject();
                    item.put("dev_id", info.userId);
                    item.put("sim_id", info.securityToken);
                    item.put("phone", info.activatePhone);
                    item.put("sim_user_id", info.simUserId);
                    item.put("sim_pass_token", info.serviceToken);
                    item.put("sim_serial", info.simIccId);
                    array.put(item);
                }
                object.put(RPOP_ACTIVATE_INFO, array);
            } catch (JSONException e) {
                LogHelper.e("ActivateService", "failed to persist activate info", e);
            }
            PrefStore.putString(this, "pref_activate_info", object.toString());
        }
    }

    public static boolean isFirstSimFlagSet() {
        return isSimFlagSet(0);
    }

    /**
     * Tests bit simIndex of simStateMask; a mask of 2 reports slot 1 as set and slot 0 as not set.
     */
    public static boolean isSimFlagSet(int simIndex) {
        return (simStateMask.get() & 1 << simIndex) > 0;
    }

    public static int getActivateState() {
        return activateState;
    }

    private static void setActivateState(int state) {
        activateState = state;
    }

    public static void resetActivateState() {
        setActivateState(0);
    }

    /**
     * Broadcast to any receiver of the action; queryPhoneBySms sends status 4.
     */
    final void sendStatusChanged(int simIndex, int status) {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.ACTIVATE_STATUS_CHANGED");
        intent.putExtra("sim_index", simIndex);
        intent.putExtra("activate_status", status);
        sendBroadcast(intent);
    }

    /**
     * The stored index wraps by the list size, so with 3 gateways a stored index of 4 picks
     * gateway 1. With no configuration stored yet, it is fetched from the server first. Returns
     * null when no gateways are listed.
     */
    private String getSmsGateway(int simIndex) {
        List gateways = CloudClient.getSmsGateways(this, simIndex);
        if (gateways == null) {
            // doInBackground is called directly, so the fetch runs synchronously on the calling
            // thread before the list is read again.
            new SmsGatewayFetchTask(this).doInBackground();
            gateways = CloudClient.getSmsGateways(this, simIndex);
        }
        return gateways != null && gateways.size() > 0
                ? (String) gateways.get(PrefStore.getInt(this, "pref_current_gateway_index_" + simIndex, 0)
                % gateways.size()) : null;
    }

    /**
     * The stored index only grows and never wraps; getSmsGateway takes it modulo the list size, so
     * after five rounds with two gateways index 5 selects gateway 1.
     */
    private void moveToNextGateway(int simIndex) {
        int current = PrefStore.getInt(this, "pref_current_gateway_index_" + simIndex, 0);
        PrefStore.putInt(this, "pref_current_gateway_index_" + simIndex, current + 1);
    }

    /**
     * Starts activation for slot 0 only.
     */
    public static void startActivate(Context context, boolean forceSend) {
        startActivate(context, 0, forceSend);
    }

    /**
     * Restricted to this package, so only this app's service receives it; onStartCommand forwards
     * the change to simHandler.
     */
    public static void notifySimStateChanged(Context context, int simIndex, boolean inserted) {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.INTERNAL_NOTIFY_SIM_STATE_CHANGED");
        intent.putExtra("extra_sim_index", simIndex);
        intent.putExtra("extra_sim_inserted", inserted);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public static void startActivate(Context context, int simIndex, boolean forceSend) {
        // The pending flag is set before the intent is sent, so it is already true when
        // onStartCommand runs.
        pendingActivations.set(simIndex, true);
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.START_ACTIVATE");
        intent.putExtra("extra_sim_index", simIndex);
        intent.putExtra("extra_force_send", forceSend);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Marks every slot pending and asks for all slots with extra_enable_other_micloud_service
     * true; the phone count must not exceed the two entries of pendingActivations.
     */
    public static void startActivateAllSims(Context context, boolean forceSend) {
        int phoneCount = TelephonyManagerFactory.getTelephonyManager(context).getPhoneCount();
        for (int i = 0; i < phoneCount; i++) {
            pendingActivations.set(i, true);
        }
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.START_ACTIVATE");
        intent.putExtra("extra_activate_all_sim", true);
        intent.putExtra("extra_enable_other_micloud_service", true);
        intent.putExtra("extra_force_send", forceSend);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Explicit component intent; onStartCommand replaces any queued upload request with this
     * option.
     */
    public static void uploadSimInfo(Context context, int uploadOpt) {
        Intent intent = new Intent(context, ActivateService.class);
        intent.setAction("com.xiaomi.mmslite.xmsf.action.UPLOAD_SIM_ON_DEVICE");
        intent.putExtra("extra_upload_opt", uploadOpt);
        context.startService(intent);
    }

    /**
     * Reports each ready, sync-enabled SIM's hashed SIM id and phone to the server as device info,
     * using the account's deviceinfo auth token. With flag 3 nothing happens when sync is off;
     * with sync off and another flag the upload still runs with an empty phone list. Only flags 1
     * and 3 put phones into the list.
     */
    final void uploadDevSettings(int flag) {
        LogHelper.v("ActivateService", "UploadDevSettingRunnable with flag=" + flag);
        Account account = AccountHelper.findXiaomiAccount(this);
        if (account == null) {
            LogHelper.v("ActivateService", "no Xiaomi account");
        } else {
            // Sync counts as on only when master sync and automatic sync for the SMS provider are
            // both enabled.
            boolean syncOn = ContentResolver.getMasterSyncAutomatically()
                    && ContentResolver.getSyncAutomatically(account, "com.xiaomi.mms.providers.SmsProvider");
            if (flag == 3 && !syncOn) {
                LogHelper.w("ActivateService", "sync is off, upload sim aborted");
            } else {
                SimTelephonyApi telephony = TelephonyManagerFactory.getTelephonyManager(this);
                int phoneCount = telephony.getPhoneCount();
                ArrayList<Map<String, String>> phoneInfos = new ArrayList<>();
                if (syncOn) {
                    for (int simIndex = 0; simIndex < phoneCount; simIndex++) {
                        // Slots whose state is not 5 are logged as not ready and left out; on
                        // multi-SIM phones a slot also needs per-SIM sync enabled.
                        if (telephony.getSimState(simIndex) != 5) {
                            LogHelper.w("ActivateService", "uploadDevSettings: sim " + simIndex + " not ready");
                        } else if (phoneCount > 1 && !MiCloudSyncUtils.getSyncForSim(getContentResolver(), simIndex,
                                account, "com.xiaomi.mms.providers.SmsProvider")) {
                            LogHelper.w("ActivateService", "uploadDevSettings: sim " + simIndex + " not enabled sync");
                        } else {
                            LogHelper.v("ActivateService",
                                    "uploadDevSettings invokes cm.getActivatedPhoneNumber for sim " + simIndex);
                            ResultFuture2<Bundle> future = CloudClient.getInstance(this)
                                    .getActivatedPhoneNumber(simIndex);
                            String phone = null;
                            String simId;
                            boolean ioError;
                            try {
                                Bundle result = future.getResult();
                                phone = result.getString("activate_phone");
                                simId = result.getString("sim_id");
                                ioError = false;
                            } catch (IOException e) {
                                LogHelper.e("ActivateService", "IO error when getting phone", e);
                                ioError = true;
                                simId = null;
                            } catch (Exception e) {
                                LogHelper.e("ActivateService", "exception when getting phone", e);
                                ioError = false;
                                simId = null;
                            }
                            // An IO error enables the connectivity receiver and abandons the whole
                            // upload, remaining slots included; any other error skips only this
                            // slot.
                            if (ioError) {
                                GreenConnectivityReceiver.setEnabled(this, true);
                                return;
                            }
                            if (!TextUtils.isEmpty(simId) && !TextUtils.isEmpty(phone)) {
                                if (flag != 1 && flag != 3) {
                                    LogHelper.i("ActivateService", "sync is off");
                                } else {
                                    Map<String, String> phoneInfo = new HashMap<>();
                                    // The SIM id is hashed with CloudCoder before it is sent,
                                    // while the phone goes as returned.
                                    phoneInfo.put("simId", CloudCoder.hashDeviceInfo(simId));
                                    phoneInfo.put("phone", phone);
                                    phoneInfos.add(phoneInfo);
                                    LogHelper.v("ActivateService",
                                            "uploadDevSettings would report phone " + PhoneNumberUtils2.toLoggableNumber(phone, 1)
                                            + " on sim " + simIndex);
                                }
                            } else {
                                LogHelper.w("ActivateService", "unable to get sim info for sim " + simIndex);
                            }
                        }
                    }
                }
                // The list is sent under _phoneInfo even when it is empty.
                HashMap<String, Object> params = new HashMap<>();
                params.put("_phoneInfo", phoneInfos);
                // One retry on authentication failure: the first failure invalidates the token and
                // loops with authRetries at 1, the second ends the loop. A missing or unparsable
                // auth token ends it without uploading.
                int authRetries = 0;
                boolean retry = true;
                while (retry) {
                    AccountManager accountManager = (AccountManager) getSystemService("account");
                    String authToken = null;
                    ExtendedAuthToken token;
                    try {
                        // The AccountManagerFuture result blocks this thread; any failure here
                        // simply means no token.
                        authToken = accountManager.getAuthToken(account, "deviceinfo", null, true, null, null)
                                .getResult().getString("authtoken");
                        token = ExtendedAuthToken.parse(authToken);
                    } catch (Exception e) {
                        token = null;
                    }
                    if (token != null) {
                        boolean uploaded;
                        try {
                            if (false) {
                                throw (AuthenticationFailureException) null;
                            }
                            uploaded = CloudClient.updateDeviceInfo(this, account.name, token.authToken, token.security,
                                    params);
                            retry = false;
                        } catch (AuthenticationFailureException e) {
                            retry = authRetries < 1;
                            authRetries++;
                            // Invalidated in AccountManager so the next getAuthToken call does not
                            // hand back the rejected token.
                            accountManager.invalidateAuthToken("com.xiaomi", authToken);
                            uploaded = false;
                        }
                        LogHelper.v("ActivateService", "upload SIM info success: " + uploaded);
                        // uploadRetryCount is static and counts consecutive failures across calls,
                        // including auth-failure rounds; see MAX_CLOUD_UPLOAD_RETRY_COUNT.
                        if (!uploaded) {
                            uploadRetryCount++;
                            if (uploadRetryCount > MAX_CLOUD_UPLOAD_RETRY_COUNT) {
                                LogHelper.w("ActivateService", "max retry time reaches, upload aborted");
                            } else {
                                GreenConnectivityReceiver.setEnabled(this, true);
                                LogHelper.d("ActivateService", "wait for connectivity recovery");
                            }
                        } else {
                            uploadRetryCount = 0;
                        }
                    } else {
                        retry = false;
                    }
                }
            }
        }
    }

    /**
     * Resets a slot after its insert state is reported, holding the slot lock so bindSim and
     * queryPhoneBySms cannot keep results mid-reset. Per-slot results are cleared even when the
     * state did not change, an insertion starts a fresh checker thread, and a broadcast and an
     * upload request with option 3 follow every call.
     */
    final void restartSim(int simIndex, boolean inserted) {
        synchronized (simLocks.get(simIndex)) {
            LogHelper.v("ActivateService", "restartW sim " + simIndex + " inserted = " + inserted);
            // When the state is unchanged, a SIM serial differing from the stored simIccId is only
            // counted in stats; the reset below runs either way.
            if (simInsertStates.get(simIndex).booleanValue() == inserted) {
                LogHelper.d("ActivateService", "ResetAndReStartSimRunnable old state is same with new state");
                String simSerial = TelephonyManagerFactory.getTelephonyManager(this).getSimId(simIndex);
                if (!TextUtils.isEmpty(simSerial)) {
                    ActivationInfo info = activateInfos.get(simIndex);
                    if (info != null && !simSerial.equals(info.simIccId)) {
                        StatsLogger.logMessage(mAnalytics, "activate_sim_id_change");
                    }
                }
            }
            // The slot gets a new ActivationInfo object rather than cleared fields, plus a cleared
            // password and ticket and both flags set false.
            simInsertStates.set(simIndex, inserted);
            activateInfos.set(simIndex, new ActivationInfo());
            simPasswords.set(simIndex, null);
            phoneTickets.set(simIndex, null);
            smsSents.set(simIndex, false);
            simActivateFlags.set(simIndex, false);
            if (inserted) {
                // A latch still at 1 is kept so existing waiters stay parked; one already at 0 is
                // replaced so new waiters block until it is counted down again.
                if (simReadyLatches.get(simIndex).getCount() <= 0L) {
                    simReadyLatches.set(simIndex, new CountDownLatch(1));
                }
                // Interrupting only requests a stop; the old thread may still be running briefly
                // when the new one starts.
                if (simIndex < simThreads.length) {
                    if (simThreads[simIndex] != null) {
                        simThreads[simIndex].interrupt();
                    }
                    simThreads[simIndex] = null;
                }
                startSimThread(simIndex);
            }
            // Broadcast to any receiver of the action, for both insertion and removal.
            sendBroadcast(new Intent("com.xiaomi.mmslite.xmsf.action.MICLOUD_SIM_STATE_CHANGED")
                    .putExtra("sim_index", simIndex).putExtra("sim_inserted", inserted));
            // Queues upload option 3 on workHandler, as onCreate does.
            workHandler.obtainMessage(7, Integer.valueOf(3)).sendToTarget();
        }
    }

    /**
     * Builds a per-slot text dump for diagnostics: device id, SIM id, phone, SIM user id and
     * serial appear as stored, empty values appear as null, and the sms-sent and insert flags
     * follow as true or false.
     */
    final String dumpActivateInfo() {
        int phoneCount = TelephonyManagerFactory.getTelephonyManager(this).getPhoneCount();
        StringBuilder builder = new StringBuilder();
        for (int simIndex = 0; simIndex < phoneCount; simIndex++) {
            ActivationInfo info = activateInfos.get(simIndex);
            if (info == null) {
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                        "sim " + simIndex + " activate info is null", null);
            } else {
                String activateDeviceId = info.userId;
                if (TextUtils.isEmpty(activateDeviceId)) {
                    activateDeviceId = "null";
                }
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                        "sim " + simIndex + " activateDeviceId is " + activateDeviceId, null);
                String activateSimId = info.securityToken;
                if (TextUtils.isEmpty(activateSimId)) {
                    activateSimId = "null";
                }
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                        "sim " + simIndex + " activateSimId is " + activateSimId, null);
                String activatedPhone = info.activatePhone;
                if (TextUtils.isEmpty(activatedPhone)) {
                    activatedPhone = "null";
                }
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                        "sim " + simIndex + " activatedPhone is " + activatedPhone, null);
                String simUserId = info.simUserId;
                if (TextUtils.isEmpty(simUserId)) {
                    simUserId = "null";
                }
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                        "sim " + simIndex + " simUserId is " + simUserId, null);
                // secrets are only reported as present or absent
                String simPassToken = TextUtils.isEmpty(info.serviceToken) ? "null" : "<hidden>";
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                        "sim " + simIndex + " simPassToken is " + simPassToken, null);
                String simId = info.simIccId;
                if (TextUtils.isEmpty(simId)) {
                    simId = "null";
                }
                LogFormatter.appendLogLine(this, builder, "V", "ActivateService", "sim " + simIndex + " simId is " + simId,
                        null);
            }
            // Slot values kept outside ActivationInfo follow, reported the same present-or-absent
            // way.
            String simPassword = TextUtils.isEmpty(simPasswords.get(simIndex)) ? "null" : "<hidden>";
            LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                    "sim " + simIndex + " mSimPasswords is " + simPassword, null);
            String phoneTicket = TextUtils.isEmpty(phoneTickets.get(simIndex)) ? "null" : "<hidden>";
            LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                    "sim " + simIndex + " mPhoneTickets is " + phoneTicket, null);
            LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                    new StringBuilder().append("sim ").append(simIndex).append(" mSmsSents is ")
                    .append(smsSents.get(simIndex).booleanValue() ? "true" : "false").toString(), null);
            LogFormatter.appendLogLine(this, builder, "V", "ActivateService",
                    new StringBuilder().append("sim ").append(simIndex).append(" mSimInsertStates is ")
                    .append(simInsertStates.get(simIndex).booleanValue() ? "true" : "false").toString(), null);
        }
        return builder.toString();
    }
}
