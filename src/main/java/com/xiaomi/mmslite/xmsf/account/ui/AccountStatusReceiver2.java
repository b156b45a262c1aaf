/*
 * Listens for account broadcasts and forwards them to its UserDetailFragment: a user-info change
 * triggers refreshUserInfo, and a MiCloud status change triggers refreshMiCloudStatus.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountStatusReceiver2 extends BroadcastReceiver {
	final UserDetailFragment owner;
	
	AccountStatusReceiver2(UserDetailFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean messedUp = "com.xiaomi.mmslite.xmsf.action.XIAOMI_USER_INFO_CHANGED".equals(action);
		if (messedUp){
			this.owner.refreshUserInfo();
		}
		
		// The second check runs whatever the first found; any other action, or a null one, matches
		// neither check and is ignored.
		messedUp = "com.xiaomi.mmslite.xmsf.action.MICLOUD_STATUS_INFO_CHANGED".equals(action);
		if(messedUp){
			this.owner.refreshMiCloudStatus();
		}
	}
}
