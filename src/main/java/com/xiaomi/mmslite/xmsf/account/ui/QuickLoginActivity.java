/*
 * Runs a two-step login for the first account of type "com.xiaomi". The step shown depends only on
 * whether mStep1Token is null. In step one the user enters a password, plus a captcha when
 * mCaptchaUrl is set. In step two the user enters a verification code and can choose to trust the
 * device. Each confirm click starts a LoginTask2 or VerifyCodeTask, and setCaptchaUrl and
 * updateStepView redraw the screen from the shared fields. Any AccountManager caller gets exactly
 * one answer through returnResult, and leaving the screen during step two posts a notification
 * that reopens that step.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;

import ixtavex.android.app.BaseActivity;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {

	private Button cancelButton;
	private Button confirmButton;
	private EditText passwordEdit;
	private TextView forgetPasswordView;
	private View captchaArea;
	private EditText captchaCodeEdit;
	ImageView captchaImage;
	private View innerContent;

	private View innerContentStep2;
	private EditText vcodeEdit;
	CheckBox trustDeviceCheck;
	
	private TextView mTitleView;
	
	String serviceUrl;
	
	Account mAccount;

	boolean verifyOnly;

	private LoginTask2 loginTask;

	private VerifyCodeTask verifyTask;

	private CaptchaLoadTask captchaTask;
	private AccountAuthenticatorResponse authenticatorResponse;
	String mCaptchaUrl;
	/**
	 * Null means step one and non-null means step two; updateStepView, onClick and onStop all
	 * branch on it. The volatile fields make a write from any thread visible to later reads on the
	 * UI thread.
	 */
	volatile String mStep1Token;
	/**
	 * Set only when the sign, qs and callback extras are all present, so it can stay null.
	 */
	volatile MetaLoginData2 extraLoginData;
	volatile MetaLoginData2 mMetaLoginData;
	volatile String verifyToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.micloud_quick_login);

		cancelButton = (Button)findViewById(R.id.cancel);
		confirmButton = (Button)findViewById(R.id.confirm);
		passwordEdit = (EditText)findViewById(R.id.password);
		forgetPasswordView = (TextView)findViewById(R.id.forget_password);
		captchaArea = findViewById(R.id.captcha_area);
		captchaCodeEdit = (EditText)findViewById(R.id.captcha_code);
		captchaImage = (ImageView)findViewById(R.id.captcha_image);
		innerContent = findViewById(R.id.inner_content);
		innerContentStep2 = findViewById(R.id.inner_content_step2);
		vcodeEdit = (EditText)findViewById(R.id.vcode);
		trustDeviceCheck = (CheckBox)findViewById(R.id.trust_device);
		findViewById(R.id.trust_device_text).setOnClickListener(new CheckboxToggleListener(this));
		
		mTitleView = (TextView)findViewById(android.R.id.title);

		SpannableString content = new SpannableString(getText(R.string.forget_password));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		forgetPasswordView.setText(content);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);

		Intent intent = getIntent();
		verifyOnly = intent.getBooleanExtra("verify_only", false);
		serviceUrl = intent.getStringExtra("extra_service_url");
		mStep1Token = intent.getStringExtra("extra_step1_token");
		String sign = intent.getStringExtra("extra_sign");
		String qs = intent.getStringExtra("extra_qs");
		String callback = intent.getStringExtra("extra_callback");
		// If any of the three extras is missing, no login data is built.
		if (sign != null && qs != null && callback != null) {
			extraLoginData = new MetaLoginData2(sign, qs, callback);
		}
		// mCaptchaUrl starts null, so a missing extra changes nothing here and the captcha area
		// keeps its layout visibility.
		setCaptchaUrl(intent.getStringExtra("extra_captcha_url"));

		AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		Account[] miAccounts = accountManager.getAccountsByType("com.xiaomi");
		// Only the first account of the type is used. With no such account the activity finishes.
		if (miAccounts.length > 0) {
			mAccount = miAccounts[0];			
			((TextView)findViewById(R.id.account_name)).setText(this.getString(R.string.account_name, mAccount.name));
		} else {
			finish();
		}

		authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

		// Tells the AccountManager caller that its request is still being handled in this UI.
		if (authenticatorResponse != null) {
		    authenticatorResponse.onRequestContinued();
		}

		captchaImage.setOnClickListener(new CaptchaClickListener(this));

		updateStepView();
	}
	
	/**
	 * Shows exactly one of the two content panels and the matching title, chosen by mStep1Token.
	 */
	final void updateStepView() {
		if (mStep1Token == null) {
			innerContentStep2.setVisibility(View.GONE);
			innerContent.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.quick_login_title);
		} else {
			innerContent.setVisibility(View.GONE);
			innerContentStep2.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.quick_login_step2_title);
		}
	}

	/**
	 * Does nothing when the URL equals the current one, so a repeated call does not reload the
	 * image. A new non-null URL shows the area and starts a load. A null URL hides the area.
	 */
	final void setCaptchaUrl(String url) {
		if (!TextUtils.equals(url, mCaptchaUrl)) {
			mCaptchaUrl = url;
			if (mCaptchaUrl != null) {
				captchaArea.setVisibility(View.VISIBLE);
				loadCaptcha();
			} else {
				captchaArea.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (cancelButton == v) {
			finish();
		} else if (confirmButton == v) {
			// Step one: validate the password and optional captcha, then log in.
			if (mStep1Token == null) {
				String password = passwordEdit.getText().toString();
				String captchaCode = null;
				if (mCaptchaUrl != null) {
					captchaCode = captchaCodeEdit.getText().toString();
				}
				// Checks run in order: an empty password first, then an empty captcha, but the
				// captcha only counts while a captcha URL is set.
				if (TextUtils.isEmpty(password)) {
					passwordEdit.setError(getString(R.string.micloud_error_empty_pwd));
				} else if (mCaptchaUrl != null && TextUtils.isEmpty(captchaCode)) {
					captchaCodeEdit.setError(getString(R.string.micloud_error_empty_captcha_code));
				} else if (loginTask == null || AsyncTask.Status.FINISHED.equals(loginTask.getStatus())) {
					loginTask = new LoginTask2(this, mAccount.name, password, captchaCode);
					loginTask.execute();
				}
			} else {
				// Step two: submit the verification code with the trust-device choice.
				String vcode = vcodeEdit.getText().toString();
				boolean trustDevice = trustDeviceCheck.isChecked();
				if (TextUtils.isEmpty(vcode)) {
					vcodeEdit.setError(getString(R.string.micloud_error_empty_vcode));
				} else if (verifyTask == null || AsyncTask.Status.FINISHED.equals(verifyTask.getStatus())) {
					verifyTask = new VerifyCodeTask(this, mAccount.name, vcode, trustDevice);
					verifyTask.execute();
				}
			}
		} else if(forgetPasswordView == v) {
		    AccountUtils.openHomePage(this);
		}
	}

	@Override
	protected void onStop() {
		// While waiting for the verification code, leave a notification that reopens this step
		if (mStep1Token != null) {
			Intent notificationIntent = new Intent(this, QuickLoginActivity.class);		
			notificationIntent.putExtra("extra_service_url", serviceUrl);
			notificationIntent.putExtra("extra_step1_token", mStep1Token);
			notificationIntent.putExtra("extra_sign", extraLoginData.sign);
			notificationIntent.putExtra("extra_qs", extraLoginData.qs);
			notificationIntent.putExtra("extra_callback", extraLoginData.callback);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras on every stop.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(this)
			.setAutoCancel(false)
			.setSmallIcon(android.R.drawable.stat_sys_warning)
			.setContentIntent(pendingIntent)
			.setContentTitle(getString(R.string.vcode_notification_title))
			.setContentText(getString(R.string.vcode_prompt_long))
			.getNotification();
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    // Id 0 must match the cancel in onStart, which removes this notification when the
		    // screen comes back.
		    notificationManager.notify(0, notification);
		}
		
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back to the screen clears the step-two reminder posted in onStop.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(0);
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every background task so none delivers results to a destroyed activity.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
		if (verifyTask != null) {
			verifyTask.cancel(true);
			verifyTask = null;
		}
		if (captchaTask != null) {
			captchaTask.cancel(true);
			captchaTask = null;
		}
		
		// Reports cancellation only if no result was sent yet; after the first report this call
		// does nothing.
		returnResult(null);

		super.onDestroy();
	}

    @Override
    public void finish() {
		// Finishing without an earlier result tells the caller the request was canceled.
		returnResult(null);
		super.finish();
	}
    
	// Reports the result to the authenticator caller once; a null bundle means canceled
	protected void returnResult(Bundle bundle) {
		if (authenticatorResponse != null) {
			if (bundle != null) {
			    authenticatorResponse.onResult(bundle);
			} else {
				authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			// Clearing the response makes every later call a no-op.
			authenticatorResponse = null;
		}
	}

	final void loadCaptcha() {
		// Cancels any earlier load so only the task for the current URL remains.
		if (captchaTask != null) captchaTask.cancel(true);
		captchaTask = new CaptchaLoadTask(this, mCaptchaUrl);
		captchaTask.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			// The action bar home button closes the screen, which also reports cancellation.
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

}
