/*
 * Hosts the account registration flow inside android.R.id.content. It starts with a
 * RegisterSelectTypeFragment and moves between fragments through replaceFragment. Progress and
 * error dialogs are created by numeric id in onCreateDialog. RegisterEmailTask runs the
 * registration, and AccountActivatingDialog is added as a fragment with fragmentResultListener.
 * Listener objects built with this activity call back into its package-visible helpers. onDestroy
 * cancels the task and the pending future and detaches the dialog listener.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;
import ixtavex.android.widget.ProgressIndicatorDialog;

import mifx.miui.v5.app.MiuiActionBar;

import java.util.concurrent.Future;

public class RegisterAccountActivity extends ActionBarActivity {
	Future<Bundle> pendingFuture;
	private RegisterEmailTask registerTask;

	private ProgressIndicatorDialog checkingDialog;
	private ProgressIndicatorDialog regingDialog;
	private AccountActivatingDialog verifyFragment;

	FragmentListener registerListener = new RegisterEventHandler(this);
	private StatusListener fragmentResultListener = new RegisterActivityCallback(this);

	/**
	 * Read from the "extra_disable_back_key" intent extra; when true, the back key is ignored.
	 */
	private boolean disableBackKey;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MiuiActionBar ab = this.getMiuiActionBar();
		if (ab != null) {
			ab.setTitle(R.string.title_reg);
			ab.setHomeButtonEnabled(true);
		}

		Intent intent = getIntent();
		disableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);

		RegisterSelectTypeFragment selfragment = new RegisterSelectTypeFragment();
		selfragment.setFragmentListener(registerListener);
		FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, selfragment);
	}

	@Override
	public void onBackPressed() {
		if(!disableBackKey)
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dlg = null;
		switch (id) {
		// Id 1 is an alert shown when no SMS service is available.
		case 1:
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(getString(R.string.micloud_active_alert_title));
			builder.setMessage(getString(R.string.error_no_sms_service));
			builder.setButton(android.R.string.cancel, null);
			builder.setIconAttribute(android.R.attr.alertDialogIcon);
			dlg = builder.create();
			break;
		// Id 2 is the "checking input" progress dialog; its dismiss listener is built with this
		// activity.
		case 2:
			checkingDialog = new ProgressIndicatorDialog(this);
			checkingDialog.setMessageResource(R.string.checking_input);
			dlg = checkingDialog.create();
			dlg.setOnDismissListener(new CancelTaskOnDismissListener(this));
			break;
		// Id 3 is the "registering" progress dialog and cannot be canceled by the user.
		case 3:
			regingDialog = new ProgressIndicatorDialog(this);
			regingDialog.setMessageResource(R.string.reging);
			dlg = regingDialog.create();
			dlg.setCancelable(false);
			break;
		// Id 4 is the failure dialog. Its args must hold "reason" and "result", which showRegError
		// supplies.
		case 4:
			builder = new AlertDialogBuilder(this);
			builder.setTitle(R.string.reg_failed);
			builder.setMessage(args.getString("reason"));
			int result = args.getInt("result");
			// A duplicate phone number offers login or password recovery instead
			if (result == 1) {
				View view = LayoutInflater.from(this).inflate(R.layout.reg_failed_dup_phone_dialog, null);
				builder.setView(view);
				view.findViewById(R.id.login_instead_reg).setOnClickListener(new LoginClickListener(this));
				view.findViewById(R.id.get_back_pwd).setOnClickListener(new ShowHelpClickListener(this));
				view.findViewById(R.id.cancel).setOnClickListener(new RemoveDialogClickListener(this));
			} else {
				builder.setButton(android.R.string.cancel, null);
			}
			builder.setIconAttribute(android.R.attr.alertDialogIcon);
			dlg = builder.create();
			dlg.setOnDismissListener(new RemoveDialogOnDismissListener(this));
			break;
		default:
			dlg = super.onCreateDialog(id, args);
		}
		return dlg;
	}

	@Override
	protected void onDestroy() {
		if (registerTask != null) registerTask.cancel(true);
		// Cancels with interruption any pending Future still running.
		if (pendingFuture != null) pendingFuture.cancel(true);
		// Clears the fragment's listener so it holds no reference to this destroyed activity.
		if (verifyFragment != null) verifyFragment.setStatusListener(null);
		super.onDestroy();
	}

	final void addEmailAccount(String email, String username, String password) {
		// If encoding gives an empty result, the error is logged and no account is added.
		String encryptedPassword = AccountUtils.encodePassword(username, password);
		if (TextUtils.isEmpty(encryptedPassword)) {
			Log.e("RegisterAccountActivity", "failed to encrypt reg info for sms reg");
		} else {
			// The account is named by the email and has type "com.xiaomi". The username goes under
			// both "reg_email" and "reg_data_key", and the flags are stored as the strings "false"
			// and "0".
			Account account = new Account(email, "com.xiaomi");
			Bundle data = new Bundle();
			data.putString("reg_type", "reg_email");		
			data.putString("user_id", email);
			data.putString("reg_email", username);
			data.putString("reg_pwd", encryptedPassword);
			data.putString("reg_data_key", username);
			data.putString("extra_account_activated", String.valueOf(false));
			data.putString("acc_reg_retry_counts", String.valueOf(0));
			addAccount(account, data);
		}
	}

	private void addAccount(Account account, Bundle data) {
		AccountManager accountManager = AccountManager.get(this);
		// Added with a null password; the encoded password is kept only in the user data bundle.
		accountManager.addAccountExplicitly(account, null, data);
	}

	final void openMiCloudSettings() {
		Intent intent = new Intent(this, MiCloudSettingsActivity.class);
		this.startActivity(intent);
	}

	final void startRegisterTask(String email, String password, Runnable onSuccess) {
		// Keeps at most one registration task by canceling the previous one.
		if (registerTask != null) {
			registerTask.cancel(true);
		}
		registerTask = new RegisterEmailTask(this, onSuccess);
		registerTask.execute(email, password);
	}

	final void dismissDialogs() {
		// Removes a progress dialog only while it shows. The field is cleared either way, so
		// onCreateDialog builds a fresh one next time.
		if (checkingDialog != null && checkingDialog.isShowing()) removeDialog(2);
		checkingDialog = null;
		if (regingDialog != null && regingDialog.isShowing()) removeDialog(3);
		regingDialog = null;
	}

	final void showVerifyFragment(Bundle args) {
		verifyFragment = new AccountActivatingDialog();
		verifyFragment.setStatusListener(fragmentResultListener);
		verifyFragment.setArguments(args);
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		ft.add(verifyFragment, verifyFragment.getClass().getName());
		ft.commit();
	}

	// With clearBackStack the whole back stack is popped and the new fragment is not added to it
	final void replaceFragment(Fragment fragment, boolean clearBackStack) {
		// Progress dialogs are dismissed first so none stays over the new fragment.
		dismissDialogs();
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		if (clearBackStack) {
			FragmentManager fm = getFragmentManager();
			// Pops once per entry: with 3 entries there are 3 pops. popBackStack is asynchronous,
			// so the pops run when the fragment manager next executes pending transactions.
			int count = fm.getBackStackEntryCount();
			for (int i = 0; i < count; i++) {
				fm.popBackStack();
			}
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(android.R.id.content, fragment);
		if (clearBackStack == false) {
			transaction.addToBackStack(null);
		}
		// Allows the commit even after the activity state has been saved.
		transaction.commitAllowingStateLoss();
	}

	final void showHelp() {
		AccountUtils.requestActivationReset(this);
	}

	final void showRegError(int result) {
		String reason;
		// Maps result codes to messages. For example, result 5 has no case and shows the
		// unknown-error text, and result 1 also gets the login and recovery buttons in dialog 4.
		switch(result) {
		case 1:
			reason = getString(R.string.error_dup_phone);
			break;
		case 6:
			reason = getString(R.string.error_invalid_dev_id);
			break;
		case 2:
			reason = getString(R.string.error_network);
			break;
		case 3:
			reason = getString(R.string.error_server);
			break;
		case 4:
			reason = getString(R.string.error_sim_not_ready);
			break;
		default:
			reason = getString(R.string.error_unknown);
			break;
		}
		Bundle args = new Bundle();
		args.putString("reason", reason);
		args.putInt("result", result);
		// showDialog reuses dialog 4 once it exists, until the dialog is removed.
		showDialog(4, args);
	}
}
