/*
 * Asks what to do with local data when the account is removed, and returns RESULT_OK with a
 * "result_wipe_data" boolean. Keep answers false at once. Wipe first runs DirtyMmsCountTask, and
 * finishWithWipe answers true. Cancel finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miui.mmslite.R;

import ixtavex.android.app.BaseActivity;

public class RemoveAccountAlertActivity extends BaseActivity implements View.OnClickListener {
	private Button keepDataButton;
	private Button wipeDataButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_account_alert);
		keepDataButton = (Button)findViewById(R.id.btn_keep_data);
		wipeDataButton = (Button)findViewById(R.id.btn_wipe_data);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		keepDataButton.setOnClickListener(this);
		wipeDataButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (keepDataButton == v) {
			Intent result = new Intent();
			result.putExtra("result_wipe_data", false);
			this.setResult(RESULT_OK, result);
			this.finish();
		} else if(wipeDataButton == v) {
			startWipeData();
		} else if(cancelButton == v) {
			finish();
		}
	}

	@SuppressLint("InlinedApi")
	private void startWipeData() {
		// Runs on the shared thread pool instead of the default serial executor. The lint
		// suppression covers that executor constant.
		new DirtyMmsCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	final void finishWithWipe() {
		Intent result = new Intent();
		result.putExtra("result_wipe_data", true);
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	/**
	 * A dialog button listener bound to this activity.
	 */
	DialogInterface.OnClickListener mOnClickListener = new RemoveAccountDialogClickListener(this);
}
