/*
 * Dialog button handler that asks MiCloudAlertSyncActivity to enable auto sync and then dismisses
 * the dialog and finishes the activity; unlike EnableSyncClickListener, it leaves the master sync
 * switch alone.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class SyncAlertConfirmListener implements DialogInterface.OnClickListener {
	final MiCloudAlertSyncActivity activity;
	
	SyncAlertConfirmListener(MiCloudAlertSyncActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.enableAutoSync();
		dialog.dismiss();
		this.activity.finish();
	}
}
