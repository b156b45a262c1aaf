package com.xiaomi.mms.msim;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;

import com.android.mms.pdu.MiuiPduPersister;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.transaction.TransactionBundle;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotifyRespInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendConf;
import com.google.android.mms.pdu.SendReq;
import com.xiaomi.mms.apn.Apn;
import com.xiaomi.mms.apn.ApnHelper;
import com.xiaomi.mms.apn.Carrier;
import com.xiaomi.mms.utils.log.LogHelper;

import ixtavex.android.provider.MessageContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedList;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.msim.manager.TelephonyManagerFactory;

/**
 * Runs the app's MMS work, one transaction at a time on its own thread: fetching a message the
 * MMSC announced, and sending an outgoing one. Each transaction waits for the MMS data connection
 * of its SIM's slot and for that slot to be free of calls, and is given up after three retries.
 * The MMSC and its proxy come from the carrier's APN in res/raw/mms.xml.
 */
public class TransactionService extends Service {
    private static final String TAG = "TransactionService";
    private static final int APN_ALREADY_ACTIVE = 0;
    private static final int APN_REQUEST_STARTED = 1;
    private static final long RETRY_DELAY = 30000;
    private static final int STATUS_DOWNLOAD_FAILED = 135;

    int mNetworkType;
    int mLastSimId;
    int mRetryCount;
    int mSlot0CallState;
    int mSlot1CallState;
    boolean mEnableCallbackIdle;
    final Object mCallStateLock = new Object();
    ConnectivityManager mConnMgr;
    Handler mHandler;
    PendingTransaction mPendingTransaction;
    final Runnable mDataChangeRunnable = new DataChangeRunnable(this);
    final Runnable mRetryRunnable = new RetryRunnable(this);
    final Runnable mSlot0IdleRunnable = new Slot0IdleRunnable(this);
    final Runnable mSlot1IdleRunnable = new Slot1IdleRunnable(this);
    private final LinkedList<TransactionBundle> mQueue = new LinkedList<TransactionBundle>();
    private HandlerThread mThread;
    private ConnectivityReceiver mConnectivityReceiver;
    private PhoneStateListener mSlot0Listener;
    private PhoneStateListener mSlot1Listener;

    /** The transaction being worked on, with the SIM it goes through. */
    static class PendingTransaction {
        final TransactionBundle mBundle;
        final int mSimId;

        PendingTransaction(TransactionBundle bundle, int simId) {
            mBundle = bundle;
            mSimId = simId;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mConnMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mConnectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mSlot0Listener = new Slot0CallStateListener(this);
        TelephonyManagerFactory.getTelephonyManager(this).listen(mSlot0Listener, PhoneStateListener.LISTEN_CALL_STATE, 0);
        if (TelephonyManagerFactory.getTelephonyManager(this).getPhoneCount() > 1) {
            mSlot1Listener = new Slot1CallStateListener(this);
            TelephonyManagerFactory.getTelephonyManager(this).listen(mSlot1Listener, PhoneStateListener.LISTEN_CALL_STATE, 1);
        }
    }

    /**
     * A start with a transaction queues it; a plain start looks for outgoing messages left to send.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TransactionBundle.holdsTransaction(intent.getExtras())) {
            postRunnable(new TransactionRunnable(this, new TransactionBundle(intent.getExtras())));
        } else {
            postRunnable(new ScheduledActionRunnable(this));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mConnectivityReceiver);
        TelephonyManagerFactory.getTelephonyManager(this).listen(mSlot0Listener, PhoneStateListener.LISTEN_NONE, 0);
        if (mSlot1Listener != null) {
            TelephonyManagerFactory.getTelephonyManager(this).listen(mSlot1Listener, PhoneStateListener.LISTEN_NONE, 1);
        }
        mThread.quit();
    }

    void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    boolean hasPendingTransaction() {
        return mPendingTransaction != null;
    }

    private boolean isQueued(String uri) {
        if (mPendingTransaction != null && uri.equals(mPendingTransaction.mBundle.getUri())) {
            return true;
        }
        for (TransactionBundle bundle : mQueue) {
            if (uri.equals(bundle.getUri())) {
                return true;
            }
        }
        return false;
    }

    void handleTransactionBundle(TransactionBundle bundle) {
        if (!isQueued(bundle.getUri())) {
            mQueue.add(bundle);
        }
        runDeferredAction();
    }

    /**
     * Queues the outgoing messages of the outbox, then tries the pending transaction again.
     */
    void runScheduledAction() {
        Cursor c = getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"),
                new String[] {"_id"}, "m_type=" + PduHeaders.MESSAGE_TYPE_SEND_REQ, null, "date");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String uri = Uri.withAppendedPath(MessageContract.CONTENT_URI, c.getString(0)).toString();
                    if (!isQueued(uri)) {
                        mQueue.add(new TransactionBundle(TransactionBundle.SEND_TRANSACTION, uri));
                    }
                }
            } finally {
                c.close();
            }
        }
        postRunnable(new RetryIfPendingRunnable(this));
        runDeferredAction();
    }

    /**
     * Takes the next queued transaction once the current one is done; stops when none is left.
     */
    void runDeferredAction() {
        if (mPendingTransaction != null) {
            return;
        }
        TransactionBundle bundle = mQueue.poll();
        if (bundle == null) {
            stopSelf();
            return;
        }
        mPendingTransaction = new PendingTransaction(bundle, simIdOf(Uri.parse(bundle.getUri())));
        mLastSimId = mPendingTransaction.mSimId;
        mRetryCount = 0;
        processPendingTransaction();
    }

    private int simIdOf(Uri uri) {
        Cursor c = getContentResolver().query(uri, new String[] {"sim_id"}, null, null, null);
        try {
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private int slotOf(PendingTransaction transaction) {
        int slot = SimHelper.getSimManager(this).getSlotIdBySimId(transaction.mSimId);
        return slot < 0 ? 0 : slot;
    }

    /**
     * Runs the pending transaction once its slot is free of calls and its MMS connection is up;
     * otherwise it waits for the call to end, for the connection, or for the retry.
     */
    void processPendingTransaction() {
        PendingTransaction transaction = mPendingTransaction;
        if (transaction == null) {
            return;
        }
        int slot = slotOf(transaction);
        synchronized (mCallStateLock) {
            if ((slot == 0 ? mSlot0CallState : mSlot1CallState) != 0) {
                mEnableCallbackIdle = true;
                boolean sending = transaction.mBundle.getTransactionType() == TransactionBundle.SEND_TRANSACTION;
                new Handler(Looper.getMainLooper()).post(new ToastRunnable(this, sending ? 2 : 1));
                return;
            }
        }
        mNetworkType = SmsSenderFactory.getSmsSender(this).getMaxSlots(slot);
        int result = SmsSenderFactory.getSmsSender(this).startMmsFeature(mConnMgr, slot);
        LogHelper.verbose(TAG, "MMS connectivity of slot " + slot + ": " + result);
        if (result == APN_ALREADY_ACTIVE) {
            mHandler.removeCallbacks(mRetryRunnable);
            run(transaction, slot);
        } else {
            // Until the connection comes up (DataChangeRunnable), the retry counts the wait.
            mHandler.removeCallbacks(mRetryRunnable);
            mHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
        }
    }

    private void run(PendingTransaction transaction, int slot) {
        Uri uri = Uri.parse(transaction.mBundle.getUri());
        try {
            Apn apn = findApn(slot);
            if (transaction.mBundle.getTransactionType() == TransactionBundle.SEND_TRANSACTION) {
                send(apn, uri);
            } else {
                retrieve(apn, uri);
            }
            SmsSenderFactory.getSmsSender(this).stopMmsFeature(mConnMgr, slot);
            mPendingTransaction = null;
            postRunnable(new DeferredActionRunnable(this));
        } catch (IOException e) {
            LogHelper.warn(TAG, "transaction of " + uri + " failed, retry " + mRetryCount, e);
            mHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
        }
    }

    private Apn findApn(int slot) throws IOException {
        String operator = TelephonyManagerFactory.getTelephonyManager(this).getSimOperator(slot);
        if (TextUtils.isEmpty(operator) || operator.length() < 4) {
            throw new IOException("no SIM operator in slot " + slot);
        }
        Carrier carrier = new ApnHelper(this).findCarrier(Integer.parseInt(operator.substring(0, 3)),
                Integer.parseInt(operator.substring(3)));
        if (carrier == null || carrier.getApns().isEmpty()) {
            throw new IOException("no MMS APN for " + operator);
        }
        return carrier.getApns().get(0);
    }

    /**
     * Fetches an announced message, stores it in the inbox in place of its notification, shows it
     * in the new-message notification and tells the MMSC it arrived.
     */
    private void retrieve(Apn apn, Uri notification) throws IOException {
        Cursor c = getContentResolver().query(notification, new String[] {"ct_l", "tr_id", "thread_id"}, null, null, null);
        String location;
        String transactionId;
        try {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            location = c.getString(0);
            transactionId = c.getString(1);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        GenericPdu pdu = new PduParser(http(apn, location, null), true).parse();
        if (!(pdu instanceof RetrieveConf)) {
            throw new IOException("no message at " + location);
        }
        Uri message = new MiuiPduPersister(this).persist(pdu, Uri.withAppendedPath(MessageContract.CONTENT_URI, "inbox"));
        LogHelper.verbose(TAG, "retrieved " + location + " as " + message);
        getContentResolver().delete(notification, null, null);
        MessagingNotification.blockingUpdateNewMessageIndicator(this, true, false);
        try {
            NotifyRespInd response = new NotifyRespInd(PduHeaders.CURRENT_MMS_VERSION,
                    PduPersister.getBytes(transactionId), PduHeaders.STATUS_RETRIEVED);
            http(apn, apn.mmsc, new PduComposer(this, response).make());
        } catch (com.google.android.mms.InvalidHeaderValueException e) {
            throw new IOException(e);
        }
    }

    /**
     * Sends an outgoing message and moves it to the sent box with the id the MMSC gave it.
     */
    private void send(Apn apn, Uri message) throws IOException {
        SendReq req = new MiuiPduPersister(this).loadSendReq(message);
        req.setTransactionId(PduPersister.getBytes("T" + Long.toHexString(System.currentTimeMillis())));
        GenericPdu pdu = new PduParser(http(apn, apn.mmsc, new PduComposer(this, req).make()), true).parse();
        if (!(pdu instanceof SendConf)) {
            throw new IOException("no send confirmation for " + message);
        }
        SendConf conf = (SendConf) pdu;
        ContentValues values = new ContentValues();
        values.put("resp_st", conf.getResponseStatus());
        if (conf.getResponseStatus() == PduHeaders.RESPONSE_STATUS_OK) {
            values.put("msg_box", 2);
            values.put("m_id", PduPersister.toIsoString(conf.getMessageId()));
        }
        getContentResolver().update(message, values, null, null);
    }

    /**
     * GET of url, or POST of pdu when one is given, through the APN's MMS proxy when it has one.
     */
    private byte[] http(Apn apn, String url, byte[] pdu) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) (TextUtils.isEmpty(apn.mmsProxy) ? new URL(url).openConnection()
                : new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(apn.mmsProxy, apn.mmsPort))));
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
            if (pdu != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
                OutputStream out = conn.getOutputStream();
                out.write(pdu);
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("MMSC answered " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Gives a transaction up: a fetch is marked as failed on its notification, a send stays in
     * the outbox; keepMessage leaves the message as it is. The queue then moves on.
     */
    private void fail(PendingTransaction transaction, boolean quiet, boolean keepMessage) {
        if (transaction == null) {
            return;
        }
        LogHelper.warn(TAG, "giving up " + transaction.mBundle.getUri() + (quiet ? "" : ", failure shown"));
        boolean fetch = transaction.mBundle.getTransactionType() == TransactionBundle.NOTIFICATION_TRANSACTION;
        Uri uri = Uri.parse(transaction.mBundle.getUri());
        if (!keepMessage && fetch) {
            ContentValues values = new ContentValues();
            values.put("st", STATUS_DOWNLOAD_FAILED);
            getContentResolver().update(uri, values, null, null);
        }
        if (!quiet && fetch) {
            MessagingNotification.notifyDownloadFailed(this, threadOf(uri));
        } else if (!quiet) {
            MessagingNotification.notifySendFailed(this, true);
        }
        SmsSenderFactory.getSmsSender(this).stopMmsFeature(mConnMgr, slotOf(transaction));
        postRunnable(new DeferredActionRunnable(this));
    }

    private long threadOf(Uri uri) {
        Cursor c = getContentResolver().query(uri, new String[] {"thread_id"}, null, null, null);
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    static void access$4700(TransactionService service, PendingTransaction transaction, boolean quiet, boolean keepMessage) {
        service.fail(transaction, quiet, keepMessage);
    }

    static void access$4500(TransactionService service, int simId, boolean quiet, boolean keepMessage) {
        if (service.mPendingTransaction != null && service.mPendingTransaction.mSimId == simId) {
            service.fail(service.mPendingTransaction, quiet, keepMessage);
        }
    }
}
