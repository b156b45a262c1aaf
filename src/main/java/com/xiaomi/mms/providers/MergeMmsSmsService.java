/*
 * Runs as a foreground service that hands its work to a MergeMmsSmsHandler on a background
 * HandlerThread. onStartCommand checks the intent's extras in a fixed order, and only the first
 * match acts. Local database change notices add to a static counter. startMerge queues message 0
 * only when the service is idle and that counter is positive. The two static helpers start this
 * service with the MMS or SMS import extra.
 */
package com.xiaomi.mms.providers;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import app.util.ForegroundNotifier;
import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;

public class MergeMmsSmsService extends Service {
    public static final String START_IMMEDIATELY = "start_immediately";
    public static final String IMPORT_MMS = "import_mms";
    public static final String IMPORT_SMS = "import_sms";
    public static final String IMPORT_ALL = "import_all";
    public static final String CLOSE_LOCAL_DB_OBSERVER = "close_local_db_observer";
    public static final String IS_MIUI_DB_ON_CHANGE = "is_mi_db_change";
    public static final String START_PROCESS = "start_process";
    private static final int MSG_WHAT_IMPORT_ALL_MSG = 1;
    private static final int MSG_WHAT_IMPORT_SMS = 2;
    private static final int MSG_WHAT_IMPORT_MMS = 3;
    /**
     * Set from the key_can_receive_sms_first preference each time a close-observer intent arrives.
     */
    static boolean canReceiveSmsFirst = false;
    private static final String TAG = "MmsSmsMergeService.XXLL";
    /**
     * Static count of local database changes not yet merged; startMerge resets it to 0.
     */
    private static int dbChangeCount = 0;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Gates startMerge; this class only reads it.
     */
    boolean mIsIdle = true;
    long mLastTime = 0;

    @Override
    public void onCreate() {
        Log.v(TAG, "create the MergeMmsSmsService");
        ForegroundNotifier.promoteToForeground(this);
        mHandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();

        // The thread must be started before getLooper, or there is no looper to attach the handler
        // to.
        mHandler = new MergeMmsSmsHandler(this, mHandlerThread.getLooper());
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            // Checked first, so an intent carrying this flag does nothing even if other extras are
            // set.
            if (intent.getBooleanExtra(START_PROCESS, false)) {
                Log.v(TAG, "do nothing");
            } else if (intent.hasExtra(IS_MIUI_DB_ON_CHANGE)) {
                // Counts the change only when the flag is present and false; a change reported as
                // true is ignored.
                if (!intent.getBooleanExtra(IS_MIUI_DB_ON_CHANGE, false)) {
                    dbChangeCount++;
                    Log.v(TAG, "local DB on change : " + dbChangeCount);
                    startMerge();
                }

            } else if (intent.getBooleanExtra(START_IMMEDIATELY, false)) {
                startMerge();
            } else if (intent.hasExtra(IMPORT_ALL)) {
                if (intent.getBooleanExtra(IMPORT_ALL, false)) {
                    mHandler.sendEmptyMessage(MSG_WHAT_IMPORT_ALL_MSG);
                } else {
                    // Setting the count to 1 rather than adding to it lets startMerge run whenever
                    // the service is idle.
                    dbChangeCount = 1;
                    startMerge();
                }

            } else if (intent.getBooleanExtra(CLOSE_LOCAL_DB_OBSERVER, false)) {
                canReceiveSmsFirst = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication()).getBoolean("key_can_receive_sms_first", false);
                if (canReceiveSmsFirst) {
                    MmsApp.getInstance(MmsApp.getApplication()).unregisterSmsObserver(MmsApp.getApplication());
                }
            } else if (intent.getBooleanExtra(IMPORT_MMS, false)) {
                mHandler.sendEmptyMessage(MSG_WHAT_IMPORT_MMS);
            } else if (intent.getBooleanExtra(IMPORT_SMS, false)) {
                mHandler.sendEmptyMessage(MSG_WHAT_IMPORT_SMS);
            }
        }
        // The service keeps no state from the intent, so the superclass restart policy applies.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startMerge() {
        Log.v(TAG, "startMerge   mIsIdle = " + mIsIdle + "    mDBChangeCount = " + dbChangeCount);
        if (mIsIdle && dbChangeCount > 0) {
            Log.v(TAG, "start merge immediately");
            dbChangeCount = 0;
            // Removing pending message 0 first leaves at most one merge queued. For example, three
            // changes counted while busy lead to a single merge on the next idle trigger.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the looper, so messages still queued are dropped.
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through started intents.
        return null;
    }

    /**
     * Goes through onStartCommand, which posts MSG_WHAT_IMPORT_MMS to the handler thread.
     */
    public static void startImportMms() {
        Intent localService = new Intent(MmsApp.getApplication(), MergeMmsSmsService.class);
        localService.putExtra(IMPORT_MMS, true);
        MmsApp.getApplication().startService(localService);
    }

    public static void startImportSms() {
        Intent localService = new Intent(MmsApp.getApplication(), MergeMmsSmsService.class);
        localService.putExtra(IMPORT_SMS, true);
        MmsApp.getApplication().startService(localService);
    }
}
