/*
 * Schedules and triggers a data update that runs at most about once a day. On boot or first start
 * it either updates now, if more than 24 hours (86400000 ms) have passed since the stored last
 * update time, or sets an alarm for that time plus 24 hours. A connectivity change updates only
 * when one is due, and the alarm's own broadcast updates without checking. triggerUpdate checks
 * the network, rearms the alarm a day ahead and starts DataUpdateService, which stores the new
 * update time.
 */
package com.miui.cloudservice.dataUpdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.miui.cloudservice.util.CloudPreferences;

public class DataUpdateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "com.miui.mmslite.FIRST_START_BOOT_COMPLETE".equals(action)) {
            if (isUpdateDue(context)) {
                triggerUpdate(context);
            } else {
            	SharedPreferences cloudPref = CloudPreferences.getCloudPreferences(context);
            	// Example: with the last update at time T, the alarm is set for T + 86400000,
            	// exactly when isUpdateDue would turn true.
            	scheduleUpdate(context, cloudPref.getLong("last_update_time", 0l) + 86400000l);
            }
        } else {
        	if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        		if (isUpdateDue(context)) {
        			triggerUpdate(context);
        		}
        	} else if ("action_data_update".equals(action)) {
        		// The alarm path skips the due check here; DataUpdateService checks it again
        		// before doing any work.
        		triggerUpdate(context);
        	}
        }
    }

	public static boolean isWifiOnlyUpdate(Context context) {
		// When the setting is absent, the default 1 restricts updates to Wi-Fi or unmetered
		// networks.
		return Settings.System.getInt(context.getContentResolver(), "check_update_only_wifi_available", 1) == 1;
	}

    public void triggerUpdate(Context context) {
        int available = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isAvailable()) {
            if (!isWifiOnlyUpdate(context)) {
                available = 1;
            } else {
            	// On API 16 and later the metered flag decides; older releases require the active
            	// network type to be Wi-Fi.
            	if ((Build.VERSION.SDK_INT < 16 && getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI)
                        || (Build.VERSION.SDK_INT >= 16 && !cm.isActiveNetworkMetered())) {
                    available = 1;
                }
            }
        }

        if (available != 0) {
        	// The next alarm is set a day ahead before the service runs, so a failed update is
        	// retried on the next alarm.
        	scheduleUpdate(context, System.currentTimeMillis() + 86400000l);
            context.startService(new Intent(context, DataUpdateService.class));
        }
    }

    /**
     * Returns -1 when there is no connectivity service or no active network.
     */
    private int getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        return info.getType();
    }

    public static void scheduleUpdate(Context context, long time) {
    	Intent intent = new Intent(context, DataUpdateReceiver.class);
    	intent.setAction("action_data_update");
    	// The same intent, request code and flags give an equal PendingIntent, so each call
    	// replaces the alarm set earlier instead of adding another.
    	PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.set(AlarmManager.RTC, time, pi);
    }

    /**
     * Due only when strictly more than 24 hours have passed; a missing timestamp defaults to 0,
     * which makes an update due.
     */
    public static boolean isUpdateDue(Context context) {
        SharedPreferences cloudPref = CloudPreferences.getCloudPreferences(context);
        return System.currentTimeMillis() - cloudPref.getLong("last_update_time", 0l) > 86400000l;
    }
}
