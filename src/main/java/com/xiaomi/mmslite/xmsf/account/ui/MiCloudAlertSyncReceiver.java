/*
 * Broadcast receiver that holds a reference to a MiCloudAlertSyncActivity; its onReceive body is
 * empty, so a broadcast delivered to it changes nothing.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MiCloudAlertSyncReceiver extends BroadcastReceiver {
	final MiCloudAlertSyncActivity activity;
	
	MiCloudAlertSyncReceiver(MiCloudAlertSyncActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
