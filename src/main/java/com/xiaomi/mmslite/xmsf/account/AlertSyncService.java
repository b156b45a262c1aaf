/*
 * Reminds the user through a notification when system-wide auto-sync (the master switch) or this
 * account's sync of the listed provider (the sub switch) stays off. Turn-off and next-alert times
 * are kept in PrefStore. AlarmManager alarms restart the service with an action that
 * onStartCommand routes to processMasterAlarm or processSubAlarm, which count the days off, start
 * an AlertNotificationTask and arm the next alarm. onCreate registers a sync-settings observer and
 * an account receiver, then initAlarms rebuilds the schedule from the stored times. Sub reminders
 * are issued only while master sync is on.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudAlertSyncActivity;
import mifx.miui.account.AccountHelper;

public class AlertSyncService extends Service implements SyncStatusObserver {
    private static final String TAG = "AlertSyncService";

    /**
     * These actions route both the alarm intents built in startAlarm and the cancel request from
     * sendCancelSyncNotification through onStartCommand.
     */
    private static final String ACTION_CANCEL_SYNC_NOTIF = "com.xiaomi.xmsf.action.CANCEL_SYNC_NOTIF";
    private static final String ACTION_MASTER_ALARM_REMINDER = "com.xiaomi.xmsf.action.MASTER_ALARM_REMINDER";
    private static final String ACTION_SUB_ALARM_REMINDER = "com.xiaomi.xmsf.action.SUB_ALARM_REMINDER";

    /**
     * PrefStore keys: each switch keeps the time it was seen off and the time its next reminder is
     * due.
     */
    private static final String KEY_MASTER_TURN_OFF_TIME = "pref_master_turn_off_time";
    private static final String KEY_MASTER_ALERT_TIME = "pref_master_alert_time";
    private static final String KEY_SUB_TURN_OFF_TIME = "pref_sub_turn_off_time";
    private static final String KEY_SUB_ALERT_TIME = "pref_sub_alert_time";

    /**
     * In milliseconds: master reminders repeat every 14 days and sub reminders every 28, while DAY
     * turns elapsed time into whole days.
     */
    private static final long MASTER_ALARM_INTERVAL = 1209600000L;
    private static final long SUB_ALARM_INTERVAL = 2419200000L;
    private static final long DAY = 86400000L;

    /**
     * Authorities checked for the sub switch; all of them must have auto sync on for it to count
     * as on.
     */
    private static final String[] SYNC_PROVIDERS = new String[] {
            "com.xiaomi.mms.providers.SmsProvider",
    };

    /**
     * Last switch states read in initAlarms; resetAlarms decides from these without querying
     * again.
     */
    boolean masterSwitchOn = false;
    boolean subSwitchOn = false;
    /**
     * Registered for LOGIN_ACCOUNTS_PRE_CHANGED in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new AlertSyncAccountReceiver(this);
    /**
     * Handle from addStatusChangeListener, kept so onDestroy can remove the same observer.
     */
    private Object mStatusChangeListenerHandle;
    /**
     * Created with the service, so work posted here runs on the thread that created it rather than
     * on the sync observer's callback thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * At most one reminder task is kept; a new one cancels the previous one.
     */
    private AlertNotificationTask syncNotifyTask;

    @Override
    public void onStatusChanged(int which) {
        // Fires for any change to sync settings; the check is handed to mHandler instead of
        // running on the callback thread.
        mHandler.post(new SyncStateChecker(this));
    }

    /**
     * Shows the sync alert notification.
     *
     * @param context context
     * @param title notification title
     * @param reason notification reason
     * @param result intent started when the notification is clicked
     */
    private void showNotification(Context context, String title, String reason, PendingIntent result) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(reason);
        builder.setSmallIcon(R.drawable.notif_micloud);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(result);

        Log.d(TAG, "sendNotification title = " + title + " reason = " + reason);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both reminders use id 201, so a new one replaces the old one and cancelNotification
        // removes either.
        nm.notify(201, builder.getNotification());
    }

    private void cancelNotification() {
        Log.d(TAG, "cancelNotification");
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.cancel(201);
    }

    final void showSubAlertNotification(Context context, int mmsCount, int mmsNotBackupCount,
                                        int smsCount, int smsNotBackupCount) {
        String title = context.getString(R.string.sub_alert_notif_title);
        String reason = context.getString(R.string.alert_notif_title_dspt);
        PendingIntent result;
        // The sub reminder has no day count, so -1 goes where the master reminder passes day.
        Intent intent = MiCloudAlertSyncActivity.createAlertIntent(context, 2,
                -1, mmsCount, mmsNotBackupCount,
                smsCount, smsNotBackupCount);
        // Request code 0 with FLAG_CANCEL_CURRENT drops any earlier pending intent, so a click
        // delivers the counts from this call.
        result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        showNotification(context, title, reason, result);
    }

    final void showMasterAlertNotification(Context context, int day, int mmsCount,
                     int mmsNotBackupCount, int smsCount, int smsNotBackupCount) {
        // day fills the title's format argument, e.g. 17 in the initAlarms example.
        String title = context.getString(R.string.master_alert_notif_title, day);
        String reason = context.getString(R.string.alert_notif_title_dspt);
        PendingIntent result;
        Intent intent = MiCloudAlertSyncActivity.createAlertIntent(context, 1,
                day, mmsCount, mmsNotBackupCount, smsCount, smsNotBackupCount);
        result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        showNotification(context, title, reason, result);
    }

    /**
     * 主开关是否是打开状态
     *
     * @return master is on or off
     */
    final boolean isMasterSyncEnabled() {
        // A global setting, not tied to the account checked by isSubSyncEnabled.
        return ContentResolver.getMasterSyncAutomatically();
    }
    /**
     * 子开关是否打开
     *
     * @return sub is on or off
     */
    final boolean isSubSyncEnabled(Account account) {
        boolean subSyncEnabled = true;
        // Stops at the first authority with auto sync off; an empty list would leave the result
        // true.
        for (String autority : SYNC_PROVIDERS) {
            if (!ContentResolver.getSyncAutomatically(account, autority)) {
                subSyncEnabled = false;
                break;
            }
        }
        return subSyncEnabled;
    }
    /**
     * 删除后台同步通知的定时器
     */
    final void removeAlarms() {
        Log.d(TAG, "removeAlarm");
        stopAlarm(ACTION_MASTER_ALARM_REMINDER);
        stopAlarm(ACTION_SUB_ALARM_REMINDER);
        // Stored PrefStore times stay as they are; only the scheduled alarms and the shown
        // notification are removed.
        cancelNotification();
    }
    /**
     * 重新设置后台同步通知的定时器
     */
    final void resetAlarms() {
        // Clears old alarms first so only the timer chosen below remains.
        removeAlarms();

        long currTime = System.currentTimeMillis();
        long masterState = 0;
        long alertTime = 0;
        // Uses masterSwitchOn and subSwitchOn as last set, without re-reading sync settings.
        // Master off restarts its 14-day count from now, master on with sub off restarts the
        // 28-day sub count, and both on leave nothing scheduled.
        if (!masterSwitchOn) {
            // reset master turned off alarm
            masterState = currTime;
            // E.g. called at time N with master off: the turn-off time is N and the alarm fires at
            // N + 1,209,600,000 ms.
            alertTime = currTime + MASTER_ALARM_INTERVAL;
            PrefStore.putLong(this, KEY_MASTER_TURN_OFF_TIME, masterState);
            PrefStore.putLong(this, KEY_MASTER_ALERT_TIME, alertTime);
            Log.d(TAG, "resetAlarm masterTurnOffTime = " + masterState
                    + " masterAlertTime = " + alertTime);
            startAlarm(alertTime, ACTION_MASTER_ALARM_REMINDER);
        } else {
            // check if sub sync turn on or turn off
            if (!subSwitchOn) {
                masterState = currTime;
                alertTime = currTime + SUB_ALARM_INTERVAL;
                PrefStore.putLong(this, KEY_SUB_TURN_OFF_TIME, masterState);
                PrefStore.putLong(this, KEY_SUB_ALERT_TIME, alertTime);
                Log.d(TAG, "resetAlarm subTurnOffTime = " + masterState
                        + " subAlertTime = " + alertTime);
                startAlarm(alertTime, ACTION_SUB_ALARM_REMINDER);
            }
        }
    }

    private void initAlarms() {
        Account account = AccountHelper.findXiaomiAccount(this);
        // Without an account nothing is scheduled, and both switch fields keep their previous
        // values.
        if (account == null) {
            Log.d(TAG, "initAlarm account == null");
            return;
        }

        long currTime = System.currentTimeMillis();
        long masterAlertTime = PrefStore.getLong(this, KEY_MASTER_ALERT_TIME, 0L);
        long subAlertTime = PrefStore.getLong(this, KEY_SUB_ALERT_TIME, 0L);
        masterSwitchOn = isMasterSyncEnabled();
        Log.d(TAG, "initAlarm currentTime = " + currTime + " masterSwitch = " + masterSwitchOn
                + " masterAlertTime = " + masterAlertTime + " subAlertTime = " + subAlertTime);

        if (!masterSwitchOn) {
            // No stored alert yet: treat now as the moment master was found off and schedule the
            // first reminder.
            if (masterAlertTime <= 0) {
                long alertTime = currTime + MASTER_ALARM_INTERVAL;
                PrefStore.putLong(this, KEY_MASTER_TURN_OFF_TIME, currTime);
                PrefStore.putLong(this, KEY_MASTER_ALERT_TIME, alertTime);
                startAlarm(alertTime, ACTION_MASTER_ALARM_REMINDER);
            } else {
                // A due alert notifies now and schedules the next one a full interval from now. A
                // turn-off time missing from PrefStore is taken to be exactly one interval before
                // the alert.
                if (currTime >= masterAlertTime) { // arrived
                    // time turned master off
                    long masterTurnOffTime = PrefStore.getLong(this, KEY_MASTER_TURN_OFF_TIME,
                            masterAlertTime - MASTER_ALARM_INTERVAL);
                    // Example: the alert time T is due and now is T + 3.5 days. If turn-off was T − 14
                    // days, day = 17 after integer division.
                    int day = (int) ((currTime - masterTurnOffTime) / DAY);
                    startSyncNotifyTask(day, true);
                    long alertTime = currTime + MASTER_ALARM_INTERVAL;
                    startAlarm(alertTime, ACTION_MASTER_ALARM_REMINDER);
                    PrefStore.putLong(this, KEY_MASTER_ALERT_TIME, alertTime);
                } else {
                    // Not due yet: re-arm at the stored time.
                    startAlarm(masterAlertTime, ACTION_MASTER_ALARM_REMINDER);
                }
            }
        }

        // check sub syncable settings while master sync on
        subSwitchOn = isSubSyncEnabled(account);
        Log.d(TAG, "initAlarm subSwitch = " + subSwitchOn);
        // Sub reminders run only with master on; with master off, sub alarms are neither checked
        // nor re-armed here.
        if (masterSwitchOn && !subSwitchOn) {
            if (subAlertTime <= 0) {
                long alertTime = currTime + SUB_ALARM_INTERVAL;
                PrefStore.putLong(this, KEY_SUB_TURN_OFF_TIME, currTime);
                PrefStore.putLong(this, KEY_SUB_ALERT_TIME, alertTime);
                startAlarm(alertTime, ACTION_SUB_ALARM_REMINDER);
            } else {
                if (currTime >= subAlertTime) {
                    // time turned sub off
                    long turnOffT = subAlertTime - SUB_ALARM_INTERVAL;
                    // Turn-off is taken as one interval before the stored alert rather than read
                    // from KEY_SUB_TURN_OFF_TIME: an alert due at T with now at T + 2 days gives
                    // 30 days, so day = 30.
                    int day = (int) ((currTime - turnOffT) / DAY);
                    startSyncNotifyTask(day, false);
                    long t = currTime + SUB_ALARM_INTERVAL;
                    startAlarm(t, ACTION_SUB_ALARM_REMINDER);
                    PrefStore.putLong(this, KEY_SUB_ALERT_TIME, t);
                } else {
                    startAlarm(subAlertTime, ACTION_SUB_ALARM_REMINDER);
                }
            }
        }
    }

    /**
     * The pending intent is identified by this action, this service and request code 0, so each
     * action holds one alarm: a new set replaces it, and stopAlarm rebuilds the same intent to
     * cancel it. RTC uses wall-clock time and does not wake the device.
     */
    private void startAlarm(long alertTime, String type) {
        Log.d(TAG, "startAlarm alarmMillis = " + alertTime + " action = " + type);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(type);
        intent.setClass(this, AlertSyncService.class);
        am.set(AlarmManager.RTC, alertTime,
                PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void stopAlarm(String type) {
        Log.d(TAG, "stopAlarm action = " + type);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(type);
        intent.setClass(this, AlertSyncService.class);
        am.cancel(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void startSyncNotifyTask(int day, boolean isMaster) {
        Log.d(TAG, "sendNotification for " + (isMaster ? " master" : " sub"));
        // cancel(true) may interrupt the running task, so only the newest reminder proceeds.
        if (syncNotifyTask != null) {
            syncNotifyTask.cancel(true);
        }
        syncNotifyTask = new AlertNotificationTask(this, this, isMaster, day);
        syncNotifyTask.execute();
    }

    /**
     * As in initAlarms, the day count uses the stored turn-off time: turned off at T and firing
     * at T + 28 days gives 28. If master was turned back on, nothing is rescheduled and the
     * reminders stop.
     */
    private void processMasterAlarm() {
        long currTime = System.currentTimeMillis();
        boolean masterSyncable = isMasterSyncEnabled();
        long masterTurnOffTime = PrefStore.getLong(this, KEY_MASTER_TURN_OFF_TIME, 0L);
        long masterAlertTime = PrefStore.getLong(this, KEY_MASTER_ALERT_TIME, 0L);
        Log.d(TAG, "processMasterAlarm currentTime = " + currTime + " masterSwitch = " + masterSyncable
                + " masterTurnOffTime = " + masterTurnOffTime + " masterAlertTime = " + masterAlertTime);
        if (!masterSyncable) {
            // An alarm that fires before the stored time only re-arms it. Otherwise the reminder
            // goes out and the next one is set one interval from now, not from the old alert time.
            if (currTime >= masterAlertTime) { // time turned master off
                int day = (int) ((currTime - masterTurnOffTime) / DAY);
                startSyncNotifyTask(day, true);
                long alertTime = currTime + MASTER_ALARM_INTERVAL;
                startAlarm(alertTime, ACTION_MASTER_ALARM_REMINDER);
                PrefStore.putLong(this, KEY_MASTER_ALERT_TIME, alertTime);
            } else {
                startAlarm(masterAlertTime, ACTION_MASTER_ALARM_REMINDER);
            }
        }
    }

    private void processSubAlarm() {
        Account account = AccountHelper.findXiaomiAccount(this);
        // Without an account the sub alarm is not re-armed.
        if (account == null) {
            Log.d(TAG, "processSubAlarm no xiaomi account");
            return;
        }

        long currTime = System.currentTimeMillis();
        boolean masterSyncable = isMasterSyncEnabled();
        boolean subSyncable = isSubSyncEnabled(account);
        long subTurnOffTime = PrefStore.getLong(this, KEY_SUB_TURN_OFF_TIME, 0L);
        long subAlertTime = PrefStore.getLong(this, KEY_SUB_ALERT_TIME, 0L);
        Log.d(TAG, "processSubAlarm currentTime = " + currTime + " masterSwitch = " + masterSyncable
                + " subSwitch = " + subSyncable + " subTurnOffTime = " + subTurnOffTime
                + " subAlertTime = " + subAlertTime);
        // With master off, the sub timer is pushed one interval past the stored alert, not past
        // now, and no reminder is shown: a stored S gives S + 28 days.
        if (!masterSyncable) { // master off, sub may on or off
            long alertTime = subAlertTime + SUB_ALARM_INTERVAL;
            startAlarm(alertTime, ACTION_SUB_ALARM_REMINDER);
            PrefStore.putLong(this, KEY_SUB_ALERT_TIME, alertTime);
        } else { // master on
            // Sub back on leaves no alarm set. Sub still off follows the same due and not-due
            // steps as the master alarm, counting from the stored turn-off time.
            if (!subSyncable) {
                if (currTime >= subAlertTime) { // time turned sub off
                    int day = (int) ((currTime - subTurnOffTime) / DAY);
                    startSyncNotifyTask(day, false);
                    long alertTime = currTime + SUB_ALARM_INTERVAL;
                    startAlarm(alertTime, ACTION_SUB_ALARM_REMINDER);
                    PrefStore.putLong(this, KEY_SUB_ALERT_TIME, alertTime);
                } else {
                    startAlarm(subAlertTime, ACTION_SUB_ALARM_REMINDER);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Watches sync settings changes so that onStatusChanged runs when either switch is
        // toggled.
        mStatusChangeListenerHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
        registerReceiver(mReceiver, filter);
        initAlarms();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cancels any pending reminder task, then removes the receiver and the observer registered
        // in onCreate.
        if (syncNotifyTask != null) {
            syncNotifyTask.cancel(true);
        }
        unregisterReceiver(mReceiver);
        ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so it is only logged.
        if (intent == null) {
            Log.e(TAG, "nothing for AlertSyncService");
        } else {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand startId = " + startId + " action = " + action);
            if (ACTION_CANCEL_SYNC_NOTIF.equals(action)) {
                cancelNotification();
            } else if (ACTION_MASTER_ALARM_REMINDER.equals(action)) {
                processMasterAlarm();
            } else if (ACTION_SUB_ALARM_REMINDER.equals(action)) {
                processSubAlarm();
            }
        }
        // With START_NOT_STICKY, the system does not restart the service after its process is
        // killed unless new start intents are pending; the alarms start it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service works only through start intents.
        return null;
    }

    public static void sendCancelSyncNotification(Context context) {
        Intent intent = new Intent(ACTION_CANCEL_SYNC_NOTIF);
        // Limited to this package. If the intent resolves to this service and it is not running,
        // the start also runs onCreate, and so initAlarms, before onStartCommand cancels
        // notification 201.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
