/*
 * Positive-button handler for the consent dialog that opens ConclusionActivity, then stores 1
 * under the permission preference key.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final Context context;
	final SharedPreferences prefs;
	
	ConfirmClickListener(Context context, SharedPreferences prefs) {
		this.context = context;
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(context, ConclusionActivity.class);
		context.startActivity(intent);
		// The permission flag is committed synchronously, after the start request for
		// ConclusionActivity.
		prefs.edit().putInt("pref_year_conclusion_permission", 1).commit();
	}
	
}
