/*
 * Background task that inserts one message through SmsInserter, with text from the welfare title
 * resource for titleResId, the given url and the id as a decimal string, timestamped when it runs.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.mms.sms.SmsInserter;

final class ReportTask extends AsyncTask<Void, Integer, Void> {
	
	final Context context;
	final int titleResId;
	final String url;
	
	ReportTask(Context context, int titleResId, String url) {
		this.context = context;
		this.titleResId = titleResId;
		this.url = url;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		final String line = context.getString(WelfareUtils.getWelfareTitleRes(titleResId));
		final long date = System.currentTimeMillis();
		SmsInserter.insertMessage(context, false, line, date,
				13, url, 
				new String[]{String.format("%d", titleResId)});
		return null;
	}
}
