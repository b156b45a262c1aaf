/*
 * Background service that keeps the account's cloud quota status fresh. Queries run on a
 * HandlerThread as message 513 handled by MiCloudStatusHandler: startInfoQuery sends an explicit
 * request, accepted at most once per five minutes, while the reminder alarm leads to restartAlarm,
 * which arms the next alarm a day ahead, records the time and queues a query for the current
 * account. initAlarm rebuilds that schedule from the saved last-query time. The handler calls back
 * into queryStatusInfo, showNotification and cancelNotification, which share notification id 202.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudStatusActivity;

import java.io.IOException;
import java.util.Locale;

import mifx.miui.account.AccountHelper;
import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.CipherException;
import mifx.miui.net.exception.InvalidResponseException;

public class MiCloudStatusService extends Service {
    /**
     * Set to the service itself in onCreate and cleared in onDestroy; MiCloudStatusHandler reads
     * it from the query thread.
     */
    Context mContext;
    private HandlerThread queryThread;
    /**
     * Time of the last accepted explicit query, kept only in memory, so it starts again at 0
     * whenever the service is recreated.
     */
    private long lastQueryTime = 0;
    private MiCloudStatusHandler queryHandler;
    /**
     * Gets account pre-change and connectivity broadcasts once registered in onCreate.
     */
    private BroadcastReceiver mReceiver = new MiCloudStatusReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        // start must come before getLooper, which returns null for a thread that was never
        // started.
        this.queryThread = new HandlerThread("QueryHandlerThread");
        this.queryThread.start();
        this.queryHandler = new MiCloudStatusHandler(this, this.queryThread.getLooper());
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
        intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.mReceiver, intentfilter);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards 513 messages still waiting in the queue.
        this.queryThread.quit();
        this.mContext = null;
        unregisterReceiver(this.mReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.xiaomi.xmsf.action.MICLOUD_STATUS_ALARM_REMINDER".equals(action)) {
                // Without a network the alarm is not re-armed and no query is sent, so nothing
                // here schedules the next reminder.
                if (isNetworkAvailable()) {
                    restartAlarm();
                }
            } else if ("com.xiaomi.xmsf.action.MICLOUD_STATUS_INFO_QUERY".equals(action)) {
                long current = System.currentTimeMillis();
                // 300000 ms is five minutes: with a request accepted at t=0, one at t=180 s is
                // dropped and one after t=300 s goes through.
                if (this.lastQueryTime == 0 || current - this.lastQueryTime > 300000) {
                    this.lastQueryTime = current;
                    // Unlike sendAccountQuery, this does not remove 513 messages already queued.
                    this.queryHandler.obtainMessage(513, intent.getStringExtra("extra_user_id")).sendToTarget();
                }
            }
        }
        // 2 is START_NOT_STICKY: if the process is killed, the service is not restarted until
        // another start request arrives.
        return 2;
    }

    /**
     * Entry point for callers to ask for a query; the five-minute limit in onStartCommand still
     * applies.
     */
    public static void startInfoQuery(Context context, String id) {
        Intent service = new Intent(context, MiCloudStatusService.class);
        service.setAction("com.xiaomi.xmsf.action.MICLOUD_STATUS_INFO_QUERY");
        service.putExtra("extra_user_id", id);
        context.startService(service);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * True only when an active network exists and reports itself available; a missing
     * ConnectivityManager also gives false.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) getSystemService("connectivity");
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Blocks its thread, since getResult waits for the token, so it must run on the query thread
     * rather than the main thread. Returns null only when no account is found; accountName is sent
     * to the server while the token comes from the found account.
     */
    final MiCloudStatusResult queryStatusInfo(String accountName) {
        MiCloudStatusResult result = null;
        Account account = AccountHelper.findXiaomiAccount(this.mContext);
        if (account != null) {
            AccountManager am = AccountManager.get(this.mContext);
            ExtendedAuthToken extToken = null;
            QuotaParser statusInfo = null;
            // 0 success, 1 cipher, 2 io, 3 response or auth failure, 4 access denied, 5 other
            int exception = 3;
            try {
                // Passing true as notifyAuthFailure lets the account manager post a notification
                // when the user must sign in again; ExtendedAuthToken splits the micloud token
                // into authToken and security.
                extToken = ExtendedAuthToken.parse(((Bundle) am.getAuthToken(account, "micloud", null, true, null, null).getResult()).getString("authtoken"));
                statusInfo = CloudHelper.queryMiCloudStatus(accountName, Locale.getDefault().toString(), extToken.authToken, extToken.security);
                // Code 0 is set only after both the token fetch and the status query have
                // returned.
                exception = 0;
            } catch (InvalidResponseException e) {
                exception = 3;
            } catch (CipherException e2) {
                exception = 1;
            } catch (IOException e3) {
                exception = 2;
            } catch (AuthenticationFailureException e4) {
                exception = 3;
            } catch (AccessDeniedException e5) {
                exception = 4;
            } catch (Exception e6) {
                exception = 5;
            }
            Log.d("MiCloudStatusService", "getMiCloudStatusInfo exception type = " + exception);
            // A result is built even on failure, carrying the code and a null quota.
            result = new MiCloudStatusResult(this, exception, statusInfo);
        }
        return result;
    }

    /**
     * Schedules the reminder intent back to this service at the absolute wall-clock time mills.
     */
    private void startAlarm(long mills) {
        Log.d("MiCloudStatusService", "startAlarm alarmMills = " + mills);
        AlarmManager am = (AlarmManager) getSystemService("alarm");
        Intent intent = new Intent("com.xiaomi.xmsf.action.MICLOUD_STATUS_ALARM_REMINDER");
        intent.setClass(this, MiCloudStatusService.class);
        // Type 1 is RTC, so the alarm does not wake the device. Request code 0 with the same intent
        // replaces any earlier alarm.
        am.set(1, mills, PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Cancels by rebuilding an equal PendingIntent, with the same action, class and request code
     * 0, which is what AlarmManager matches on.
     */
    final void stopAlarm() {
        Log.d("MiCloudStatusService", "stopAlarm");
        AlarmManager am = (AlarmManager) getSystemService("alarm");
        Intent intent = new Intent("com.xiaomi.xmsf.action.MICLOUD_STATUS_ALARM_REMINDER");
        intent.setClass(this, MiCloudStatusService.class);
        am.cancel(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Removes the quota notification posted by showNotification under the same id 202.
     */
    final void cancelNotification() {
        Log.d("MiCloudStatusService", "cancelNotification");
        ((NotificationManager) getSystemService("notification")).cancel(202);
    }

    /**
     * Posts or replaces the single quota notification; tapping it opens MiCloudStatusActivity and
     * auto-cancel then removes it.
     */
    final void showNotification(Context context, int titleResId, int contentResId) {
        String title = context.getString(titleResId);
        String content = context.getString(contentResId);
        Intent intent = new Intent(context, MiCloudStatusActivity.class);
        // Any earlier PendingIntent for this activity is replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.notif_micloud);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        // Reusing id 202 means a full warning replaces a low one instead of stacking beside it.
        notificationManager.notify(202, builder.getNotification());
    }

    /**
     * Removing queued 513 messages first, including those from onStartCommand, leaves only this
     * query for the account's own name pending.
     */
    private void sendAccountQuery() {
        Account account = AccountHelper.findXiaomiAccount(this.mContext);
        if (account != null) {
            this.queryHandler.removeMessages(513);
            this.queryHandler.obtainMessage(513, account.name).sendToTarget();
        }
    }

    /**
     * If no query was recorded, or more than a day (86400000 ms) has passed since, queries now and
     * arms the alarm a day from now; otherwise it only re-arms for lastTime plus a day. Example: a
     * last query 20 hours ago leaves the next alarm 4 hours away and sends no query.
     */
    final void initAlarm() {
        Account account = AccountHelper.findXiaomiAccount(this);
        if (account != null) {
            long currentTime = System.currentTimeMillis();
            long lastTime = PrefStore.getLong(this, "pref_query_last_time", 0);
            Log.d("MiCloudStatusService", "initAlarm currentTime = " + currentTime + " lastTime = " + lastTime);
            if (lastTime == 0 || currentTime - lastTime > 86400000) {
                startAlarm(currentTime + 86400000);
                PrefStore.putLong(this, "pref_query_last_time", currentTime);
                sendAccountQuery();
                return;
            }
            stopAlarm();
            startAlarm(lastTime + 86400000);
        }
    }

    /**
     * Unlike initAlarm, always queries and moves the next alarm a full day from now, whatever time
     * was saved before.
     */
    final void restartAlarm() {
        long currentTime = System.currentTimeMillis();
        long alarmMills = currentTime + 86400000;
        Log.d("MiCloudStatusService", "restartAlarm currentTime = " + currentTime + " nextTime = " + alarmMills);
        startAlarm(alarmMills);
        PrefStore.putLong(this, "pref_query_last_time", currentTime);
        sendAccountQuery();
    }
}
