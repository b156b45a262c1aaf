/*
 * Handles the confirm button of a single-keyword dialog. The trimmed text is checked for
 * blankness, commas and duplicates before a background UpdateDataTask is started, and the action
 * mode is closed in every case.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.widget.Toast;

import android.widget.EditText;

import com.miui.mmslite.R;

class KeywordAddListener2 implements DialogInterface.OnClickListener {
	final KeywordEditModeListener owner;
	final EditText nameView;
	final long id;
	final ActionMode mode;

	KeywordAddListener2(KeywordEditModeListener owner, EditText nameView, long id, ActionMode mode) {
		this.owner = owner;
		this.nameView = nameView;
		this.id = id;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String keyword = nameView.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			// Input holding an ASCII or full-width comma is refused, since KeywordAddTask splits
			// keywords on those same characters.
			if (!keyword.contains(",") && !keyword.contains("\uff0c")) {
				// A keyword already in the activity's set is not saved again; instead a message
				// carrying it under "keyword" goes to the activity's handler.
				if (owner.activity.mKeywords.contains(keyword)) {
					Message message = owner.activity.mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("keyword", keyword);
					message.setData(data);
					message.sendToTarget();
				} else {
					// Saving runs on the shared thread pool, off the UI thread.
					new UpdateDataTask(this, keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				}
			} else {
				Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getString(R.string.toast_keyword_invalid), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(owner.activity, owner.activity.getString(R.string.toast_keyword_blank), Toast.LENGTH_SHORT).show();
		}
		// Reached on every path, so the action mode ends even when the input is refused.
		mode.finish();
	}
}
