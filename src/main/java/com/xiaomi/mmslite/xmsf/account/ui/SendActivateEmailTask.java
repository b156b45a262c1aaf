/*
 * Background task that asks CloudHelper to send an activation email for a user and then updates
 * ActivateEmailFragment. The send button is disabled before the request runs. On error it is
 * re-enabled and a failure toast is shown; on success the send time is stored on the account and a
 * resend countdown starts.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.miui.mmslite.R;

import java.io.IOException;

import mifx.miui.net.exception.InvalidResponseException;

class SendActivateEmailTask extends AsyncTask<Void, Void, Integer> {
	final ActivateEmailFragment fragment;
	private final String mUserId;
	private final String mEmail;

	SendActivateEmailTask(ActivateEmailFragment fragment, String userId,
			String email) {
		super();
		this.fragment = fragment;
		this.mUserId = userId;
		this.mEmail = email;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Result codes are 0 for success, 1 for IOException and 2 for InvalidResponseException;
		// other exceptions are not caught here.
		int code = 0;
		try {
			com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper.sendActivateEmail(this.mUserId, this.mEmail);
		} catch (IOException e) {
			code = 1;
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			code = 2;
			e.printStackTrace();
		}
		return code;
	}

	@Override
	protected void onPreExecute() {
		this.fragment.sendButton.setEnabled(false);
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result.intValue()) {
		// Codes 1 and 2 both land in this branch.
		default:
			Toast.makeText(this.fragment.getActivity(),
					R.string.failed_to_send_activate_email, Toast.LENGTH_SHORT).show();
			this.fragment.sendButton.setEnabled(true);
			return;
		case 0:
            AccountManager.get(fragment.getActivity()).setUserData(fragment.mAccount, 
                "last_activate_time", String.valueOf(System.currentTimeMillis()));
			// Success leaves the button disabled, and the countdown is given 30000 ms, which is 30
			// seconds.
			this.fragment.startResendCountdown(30000L);
		}
	}
}
