/*
 * Loads the summary JSON off the main thread, using the activity's cached string first and
 * otherwise building the summary and caching its text. The result goes to showConclusion unless
 * the activity is finishing. Any failure is logged and leaves data null, so nothing is shown.
 */
package com.xiaomi.mms.feature.conclusion;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.mms.utils.log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

class LoadDataTask extends AsyncTask<Void, Integer, Void> {
	
	final ConclusionActivity activity;
	
	JSONObject data;
	LoadDataTask(ConclusionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			String cachedData = activity.getCachedData();
			if (!TextUtils.isEmpty(cachedData)) {
				data = new JSONObject(cachedData);
			} else {
				data = activity.buildConclusion();
				String dataStr = data.toString();
				activity.cacheData(dataStr);
			}
			LogHelper.verbose(ConclusionActivity.TAG, "data=" + data.toString(4));
		} catch (JSONException e) {
			LogHelper.error(ConclusionActivity.TAG, "Failed to gen data.", e);
		} catch (Exception e) {
			LogHelper.error(ConclusionActivity.TAG, "Exception " + e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// data is set in the background and read here after doInBackground returns.
		if (!activity.isFinishing()) {
			if (data != null) {
				activity.showConclusion(data);
			}
		}
	}
}
