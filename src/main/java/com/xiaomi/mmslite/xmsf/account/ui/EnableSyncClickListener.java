/*
 * Dialog button handler that turns on the system-wide master sync switch, asks
 * MiCloudAlertSyncActivity to enable auto sync, and then dismisses the dialog and finishes the
 * activity.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;

class EnableSyncClickListener implements DialogInterface.OnClickListener {
	final MiCloudAlertSyncActivity activity;
	
	EnableSyncClickListener(MiCloudAlertSyncActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentResolver.setMasterSyncAutomatically(true);
		this.activity.enableAutoSync();
		dialog.dismiss();
		this.activity.finish();
	}
}
