package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;

/**
 * The first login step: user name and password, and the captcha when the server asks for one. A
 * login that needs the code sent to the phone goes on to LoginVcodeFragment.
 */
public class LoginFlowHost extends Fragment implements View.OnClickListener {
    private EditText userInput;
    private EditText passwordInput;
    private View captchaArea;
    private EditText captchaInput;
    private ImageView captchaImage;
    private TextView statusText;
    private View loginButton;
    private PasswordLoginTask loginTask;
    MetaLoginData2 metaLoginData;
    String captchaIck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.micloud_login, container, false);
        userInput = (EditText) root.findViewById(R.id.user_name);
        passwordInput = (EditText) root.findViewById(R.id.password);
        captchaArea = root.findViewById(R.id.captcha_area);
        captchaInput = (EditText) root.findViewById(R.id.captcha_code);
        captchaImage = (ImageView) root.findViewById(R.id.captcha_image);
        statusText = (TextView) root.findViewById(R.id.tv_status);
        loginButton = root.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String user = userInput.getText().toString();
        String password = passwordInput.getText().toString();
        String captcha = captchaArea.getVisibility() == View.VISIBLE ? captchaInput.getText().toString() : null;
        if (TextUtils.isEmpty(user)) {
            userInput.setError(getString(R.string.micloud_error_empty_user));
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.micloud_error_empty_pwd));
        } else if (captcha != null && captcha.isEmpty()) {
            captchaInput.setError(getString(R.string.micloud_error_empty_captcha_code));
        } else if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginButton.setEnabled(false);
            statusText.setVisibility(View.INVISIBLE);
            loginTask = new PasswordLoginTask(this, user, password, captcha,
                    getActivity().getIntent().getStringExtra("extra_service_url"));
            loginTask.execute();
        }
    }

    final void handleLoginResult(LoginResult result, Pair<Bitmap, String> captcha) {
        loginButton.setEnabled(true);
        LoginActivity activity = (LoginActivity) getActivity();
        if (result.account != null) {
            activity.addAccount(result.account, result.username, result.extras);
            return;
        }
        if (result.loginData != null) {
            metaLoginData = result.loginData;
        }
        if (result.serviceToken != null) {
            Bundle args = new Bundle();
            args.putString("extra_username", result.username);
            args.putString("extra_password", result.password);
            args.putString("extra_step1_token", result.serviceToken);
            args.putString("extra_sign", result.loginData.sign);
            args.putString("extra_qs", result.loginData.qs);
            args.putString("extra_callback", result.loginData.callback);
            args.putString("extra_service_url", activity.getIntent().getStringExtra("extra_service_url"));
            activity.showVerificationStep(args);
            return;
        }
        if (captcha != null) {
            captchaArea.setVisibility(View.VISIBLE);
            captchaImage.setImageBitmap(captcha.first);
            captchaIck = captcha.second;
            captchaInput.setText("");
        }
        int[] messages = {0, R.string.wrong_password, R.string.error_network, R.string.error_server,
                R.string.access_denied, R.string.no_such_user, R.string.micloud_error_empty_captcha_code};
        statusText.setText(messages[result.error]);
        statusText.setTextAppearance(activity, R.style.LoginErrorNoticeAppearance);
        statusText.setVisibility(View.VISIBLE);
    }
}
