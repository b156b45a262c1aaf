/*
 * Second login step: collects a verification code, runs a LoginTask with it, and turns a
 * RegisterResult into either a stored account or an inline error. onCreate reads the user name,
 * password, step-one token, meta-login data and service URL from the arguments. onCreateView wires
 * the code field, trust-device checkbox, skip link, privacy text and login button. A tap on login
 * starts at most one LoginTask at a time. handleLoginResult stores tokens in AccountManager on
 * success and reports to the LoginStepCallback, or styles the code field and status line as an
 * error.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.util.Map;

import mifx.com.miui.internal.app.MiuiLicenseActivity;
import mifx.miui.device.DeviceInfo;

public class LoginVcodeFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "LoginInputFragment";
    String mUserName;
    String mStep1Token;
    MetaLoginData2 mMetaLoginData;
    private String password;
    EditText vcodeInput;
    CheckBox trustDeviceBox;
    String serviceUrl;
    TextView statusText;
    /**
     * Becomes true once handleLoginResult has shown an error.
     */
    boolean loginFailed;
    LoginStepCallback callback;
    private View skipView;
    private Button loginButton;
    /**
     * Kept so a second tap is ignored while a login runs, and so onDestroy can cancel it.
     */
    private AsyncTask loginTask;
    final TextWatcher vcodeWatcher = new VcodeTextWatcher(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, every field read here stays null, including mMetaLoginData.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUserName = arguments.getString("extra_username");
            password = arguments.getString("extra_password");
            mStep1Token = arguments.getString("extra_step1_token");

            String _sign = arguments.getString("extra_sign");
            String _qs = arguments.getString("extra_qs");
            String _callback = arguments.getString("extra_callback");
            // Any of sign, qs or callback may be null if missing from the arguments.
            mMetaLoginData = new MetaLoginData2(_sign, _qs, _callback);
            serviceUrl = arguments.getString("extra_service_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.micloud_login_step2, container, false);
        loginButton = (Button) root.findViewById(R.id.btn_login);
        vcodeInput = (EditText) root.findViewById(R.id.et_vcode);
        vcodeInput.addTextChangedListener(vcodeWatcher);
        trustDeviceBox = (CheckBox)root.findViewById(R.id.trust_device);
        View trustText = root.findViewById(R.id.trust_device_text);
        trustText.setOnClickListener(new TrustDeviceClickListener(this));
        skipView = root.findViewById(R.id.skip_login);
        statusText = (TextView) root.findViewById(R.id.tv_status);
        TextView privacyText = (TextView) root.findViewById(R.id.privacy_policy);
        setupPrivacyText(privacyText);
        loginButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        // Gives the views their neutral look before the fragment is first shown.
        refreshViews();
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption stops a running login from outliving the fragment. The
        // field is cleared so no stale task blocks submitVcode.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard and resizes the window so the code field stays visible and focused.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        vcodeInput.requestFocus();
    }

    private void setupPrivacyText(TextView privacyText) {
        // findViewById on a view also checks the view itself, so this returns privacyText when it
        // carries the privacy_policy id.
        final TextView privacyPolicyTextView = (TextView) privacyText.findViewById(R.id.privacy_policy);
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final String prefix = getString(R.string.user_agreement_p1);
        final String keywordPrefix = getString(R.string.user_agreement_p2);
        final String keywordSuffix = getString(R.string.user_agreement_p3);
        final String suffix = getString(R.string.user_agreement_p4);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The text is the four parts joined in order. Only p2 and p4 become links, each to its own
        // license page. Example: with lengths 10, 6, 3 and 8, the first span covers [10,16), the
        // second covers [19,27), and p3 stays plain.
        ssb.append(prefix + keywordPrefix + keywordSuffix+suffix);
        Activity context =getActivity();
        ssb.setSpan(new LicenseLinkSpan(context, MiuiLicenseActivity.aio), prefix.length(), prefix.length() + keywordPrefix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new LicenseLinkSpan(context, MiuiLicenseActivity.ain), prefix.length() + keywordPrefix.length() + keywordSuffix.length(),
                prefix.length() + keywordPrefix.length() + keywordSuffix.length() + suffix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyTextView.setText(ssb);
    }

    public void setCallback(LoginStepCallback callback) {
        this.callback = callback;
    }

    /**
     * Restores the neutral look after a failed attempt. The notice shows only on a device of an
     * overseas region; otherwise the status line is INVISIBLE, so it still keeps its space in the
     * layout.
     */
    final void refreshViews() {
        if (DeviceInfo.isOverseasRegion) {
            statusText.setText(R.string.int_phone_user_notice);
            statusText.setTextAppearance(getActivity(), R.style.LoginNormalNoticeAppearance);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
        vcodeInput.setBackgroundResource(R.drawable.group_single_item_normal_bg);
        vcodeInput.setTextColor(getResources().getColor(R.color.text_color_black));
    }

    /**
     * Only the code field and login button are toggled; the trust checkbox and skip link stay
     * active.
     */
    final void setInputsEnabled(boolean value) {
        vcodeInput.setEnabled(value);
        loginButton.setEnabled(value);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // Login is handled before skip; skip does nothing without a callback.
            submitVcode();
        } else if (v == skipView && callback != null) {
            callback.onSkipLogin();
        }
    }

    /**
     * An empty code sets an error on the field and starts nothing. The check also ignores the
     * trust-device choice until a code is present.
     */
    private void submitVcode() {
        String vcode = vcodeInput.getText().toString();
        boolean trustDevice = trustDeviceBox.isChecked();

        if (TextUtils.isEmpty(vcode)) {
            vcodeInput.setError(getString(R.string.micloud_error_empty_vcode));
            return;
        }

        // A PENDING or RUNNING task blocks the tap; only a finished or absent task lets a new one
        // start.
        if (loginTask != null && AsyncTask.Status.FINISHED != loginTask.getStatus()) {
            return;
        }

        // execute() runs on AsyncTask's default serial executor with no parameters.
        loginTask = new LoginTask(this, vcode, trustDevice).execute(new String[0]);
    }

    /**
     * A non-null request means success. Any other outcome is read from result.error, and codes 1
     * and 6 hand control back through onRelogin.
     */
    final void handleLoginResult(RegisterResult result) {
        // Re-enabled for both outcomes, so the user can retry after an error.
        setInputsEnabled(true);
        AccountInfo2 request = result.request;
        Activity activity = getActivity();

        if (request != null) {
            statusText.setVisibility(View.INVISIBLE);
            AccountManager am = AccountManager.get(activity);
            String userId = request.getUserId();
            // The account is named by the user id, not the user name, under the com.xiaomi type.
            Account account = new Account(userId, "com.xiaomi");
            Bundle userData = new Bundle();
            userData.putString("user_id", userId);
            userData.putString("user_name", mUserName);
            ExtendedAuthToken serviceToken = ExtendedAuthToken.build(request.getServiceToken(), request.getSecurity());
            ExtendedAuthToken passToken = ExtendedAuthToken.build(request.getPassToken(), request.getPsecurity());
            String serviceTokenPlain = serviceToken.toPlain();
            String passTokenPlain = passToken.toPlain();

            Map<String, String> profile = result.extras;
            // Profile entries are put after user_id and user_name, so an entry with either key
            // overwrites them.
            if (profile != null) {
                for (Map.Entry<String, String> entry : profile.entrySet()) {
                    userData.putString(entry.getKey(), entry.getValue());
                }
            }

            // The pass token is stored with the account, while the service token is stored
            // separately below.
            AccountUtils.addXiaomiAccount(activity, account, passTokenPlain, userData);
            if (!TextUtils.isEmpty(serviceUrl)) {
                // The service URL is used as the auth-token type; with no URL, the service token
                // is not stored.
                am.setAuthToken(account, serviceUrl, serviceTokenPlain);
            }
            // This key appears only when result.extras supplied it. Any value other than the exact
            // string "true" leaves the broadcast unsent.
            String findDeviceStatus = userData.getString("extra_find_device_enabled");
            if ("true".equals(findDeviceStatus)) {
                Log.i(TAG, "find device is enabled");
                MiCloudTaskService.broadcastFindDeviceStatus(activity, true);
            }
            if (callback != null) {
                callback.onLoginSuccess(request);
            }
        } else {
            Log.w(TAG, "login failure");
            int error = result.error;
            String errorText;
            // Codes 1 and 6 return early through onRelogin, leaving loginFailed and the styling
            // untouched. Codes 2, 3, 4, 5 and 8 map to specific messages. Any other code,
            // including 0 and 7, shows the unknown-error text.
            switch (error) {
                case 1:
                    if (callback != null) {
                        callback.onRelogin();
                    }
                    return;
                case 2:
                    errorText = getString(R.string.error_network);
                    break;
                case 3:
                    errorText = getString(R.string.error_server);
                    break;
                case 4:
                    errorText = getString(R.string.access_denied);
                    break;
                case 5:
                    errorText = getString(R.string.wrong_vcode);
                    break;
                case 6:
                    if (callback != null) {
                        callback.onRelogin();
                    }
                    return;
                case 8:
                    errorText = getString(R.string.activation_fail);
                    break;
                default:
                    errorText = getString(R.string.error_unknown);
                    break;
            }
            // Warn styling on the status line and code field stays until refreshViews resets it.
            Resources res = getResources();
            statusText.setTextAppearance(activity, R.style.LoginErrorNoticeAppearance);
            statusText.setText(errorText);
            statusText.setVisibility(View.VISIBLE);
            vcodeInput.setTextColor(res.getColor(R.color.text_color_warn));
            vcodeInput.setBackgroundResource(R.drawable.group_single_item_warn_bg);
            loginFailed = true;
        }
    }

}
