/*
 * Dialog button handler for MiCloudAlertSyncActivity that closes the dialog before finishing the
 * activity, making no change to sync settings.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener {
	final MiCloudAlertSyncActivity activity;
	
	AlertDismissListener(MiCloudAlertSyncActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.finish();
	}
}
