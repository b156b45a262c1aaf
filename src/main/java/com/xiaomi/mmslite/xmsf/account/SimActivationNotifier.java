/*
 * Reports per-SIM activation progress either to a client-supplied PendingIntent or, when no intent
 * is registered for that slot, as a status notification. State updates are posted to a Handler on
 * the constructing thread's looper and applied there by SimStateUpdateTask, which records the
 * latest message id in messageIds and routes it. replacePendingIntent moves the current message
 * between a registered intent and the notification, so only one of them shows it.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.mms.ui.MmsPreferenceActivity;
import com.miui.mmslite.R;

import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;

public class SimActivationNotifier {
	private final Context mContext;
	/**
	 * It is created without a looper argument, so it binds to the looper of the thread that
	 * constructs this object.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Both arrays are indexed by SIM slot, 0 or 1, and a message id of -1 means there is nothing
	 * to show.
	 */
	final PendingIntent[] pendingIntents = new PendingIntent[2];
	final int[] messageIds = {-1, -1};

	public SimActivationNotifier(Context context) {
		mContext = context;
	}
	
	public void postStateUpdate(int simIndex, int messageId, boolean isLastRetry) {
        mHandler.post(new SimStateUpdateTask(this, simIndex, messageId, isLastRetry));
	}
	
	final void updateNotification(int simIndex, int messageId, boolean isLastRetry) {
		SimTelephonyApi telephonyApi = TelephonyManagerFactory.getTelephonyManager(mContext);
		NotificationManager nm = (NotificationManager) mContext.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// A message id of -1 cancels this slot's notification instead of showing one.
		if (messageId != -1) {
			String title;
			// With both slots inserted, the multi-SIM titles include the one-based slot number
			// (slot 0 shows 1). isLastRetry picks the failure title over the in-progress one.
			if (telephonyApi.isSimInserted(0) && telephonyApi.isSimInserted(1)) {
				title = isLastRetry
						? mContext.getString(R.string.activate_phone_failed_notif_title_msim, simIndex + 1)
						: mContext.getString(R.string.activate_status_title_activating_msim, simIndex + 1);
			} else {
				title = isLastRetry
						? mContext.getString(R.string.activate_phone_failed_notif_title)
						: mContext.getString(R.string.activate_status_title_activating);
			}
			Intent intent = new Intent(mContext, MmsPreferenceActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(mContext);
			builder.setContentTitle(title);
			builder.setContentText(mContext.getString(messageId));
			builder.setSmallIcon(R.drawable.notif_micloud);
			builder.setAutoCancel(false);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentIntent(pendingIntent);
			// Notification ids are offset by 2 per SIM slot
			nm.notify(simIndex + 2, builder.getNotification());
		} else {
			nm.cancel(simIndex + 2);
		}
	}

	void sendIntentResult(PendingIntent intent, int messageId) {
		// A message id of -1 is sent as a null message, and a cancelled PendingIntent is silently
		// ignored.
		String message = (messageId == -1) ? null : mContext.getString(messageId);
		Intent intentData = new Intent().putExtra("message", message);
		try {
			intent.send(mContext, 0, intentData);
		} catch (PendingIntent.CanceledException e) {}
	}

	public PendingIntent replacePendingIntent(int simIndex, PendingIntent intent) {
		PendingIntent old = pendingIntents[simIndex];
		// Replacing null with X sends X the current message and cancels the notification.
		// Replacing X with null shows the notification and sends X a null message.
		if (intent != old) {
			pendingIntents[simIndex] = intent;
			if (intent != null) {
				sendIntentResult(intent, messageIds[simIndex]);
			} else {
				updateNotification(simIndex, messageIds[simIndex], false);
			}
			if (old != null) {
				sendIntentResult(old, -1);
			} else {
				updateNotification(simIndex, -1, false);
			}
		}
		return old;
	}

}
