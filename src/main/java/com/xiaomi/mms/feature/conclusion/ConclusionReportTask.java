/*
 * Background task that inserts one message through SmsInserter, titled by the year conclusion
 * string resource and stamped with the current time.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.mmslite.R;
import com.xiaomi.mms.sms.SmsInserter;

final class ConclusionReportTask extends AsyncTask<Void, Integer, Void> {
	
	final Context context;
	
	ConclusionReportTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		final String line = context.getString(R.string.year_conclusion_title);
		// The timestamp is taken when the task runs, not when it was created.
		final long date = System.currentTimeMillis();
		SmsInserter.insertMessage(context, true, line, date, 
				12, null, null);
		return null;
	}
	
}
