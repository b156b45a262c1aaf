/*
 * Parses a keyword string off the UI thread and saves the distinct non-empty keywords through the
 * activity. It shows an invalid-keyword toast when no keyword remains.
 */
package com.miui.antispam.firewall;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.mmslite.R;

import java.util.HashSet;

class KeywordAddTask extends AsyncTask<Void, Void, Boolean> {
	final KeywordAddListener owner;
	final String keywords;

	KeywordAddTask(KeywordAddListener owner, String keywords) {
		this.owner = owner;
		this.keywords = keywords;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Keywords may be separated by ASCII or full-width commas
		String[] parts = keywords.split(",|\uff0c");
		// The set drops duplicates and blank parts are skipped, so "spam, ad,,spam" yields
		// {"spam", "ad"}.
		HashSet keywordSet = new HashSet();
		if (parts != null && parts.length > 0) {
			for (String part : parts) {
				String keyword = part.trim();
				if (!TextUtils.isEmpty(keyword)) {
					keywordSet.add(keyword);
				}
			}
		}
		Boolean added;
		if (keywordSet.size() > 0) {
			// addKeywords is called on the background thread.
			owner.activity.addKeywords(keywordSet);
			added = Boolean.valueOf(true);
			return added;
		}
		added = Boolean.valueOf(false);
		return added;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Input made only of separators, such as " , ", leaves the set empty and lands here.
		if (!result) {
			Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getString(R.string.toast_keyword_invalid), Toast.LENGTH_SHORT).show();
		}
	}
}
