/*
 * Dialog button handler that dismisses the dialog and then finishes the MiCloudAlertSyncActivity
 * that owns it, without touching sync settings.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class AlertCloseListener implements DialogInterface.OnClickListener {
	final MiCloudAlertSyncActivity activity;
	
	AlertCloseListener(MiCloudAlertSyncActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.finish();
	}
}
