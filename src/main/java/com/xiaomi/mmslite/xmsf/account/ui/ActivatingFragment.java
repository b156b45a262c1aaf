/*
 * Shows account-activation progress through three timed states: normal, delayed and failed. The
 * clock starts at the first com.xiaomi account's numeric "acc_reged_time" user data when present,
 * otherwise at the first resume. Each status check picks the state from the elapsed time, updates
 * icon, text and buttons, and posts MSG_CHECK_STATUS to the handler for the next boundary until
 * the failed state is reached. The fragment binds MiCloudTaskService in onCreate and unbinds it in
 * onDestroy, and turns that service's notifications off while resumed.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.model.AccountSession;

public class ActivatingFragment extends BaseAccountFragment {
    private static final int MSG_CHECK_STATUS = 1;
    /**
     * The state after which no further check is posted; it equals STATE_FAILED.
     */
    private static final int MAX_STATE = 2;
    private static final long STATUS_TIMEOUT = 10000;
    private static final long STATUS_DELAYED_TIMEOUT = 50000;
    /**
     * Indexed by state: the elapsed time at which STATE_NORMAL and STATE_DELAY end, matching
     * STATUS_TIMEOUT and STATUS_DELAYED_TIMEOUT. STATE_FAILED has no entry and is never used as an
     * index.
     */
    private static final long[] retryDelays = {10000, 50000};
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DELAY = 1;
    private static final int STATE_FAILED = 2;
    private ImageView statusIcon;
    private TextView descriptionText;
    private Account mAccount;    
    /**
     * Epoch milliseconds taken as the start of activation; zero means not yet known. It survives
     * across resumes, so a later resume with no stored registration time keeps the earlier start
     * rather than restarting the clock.
     */
    private long startTime;
    CompletionListener completionListener;
    FragmentListener stateListener;
    private Handler mHandler;
    MiCloudTaskService taskService;
    private ServiceConnection mConnection;
    boolean resumed = false;
    private AccountActivatingDialog activatingDialog;
    /**
     * The callbacks, handler and service connection are created here, bound to this instance, so
     * they exist before onCreate binds the service or onResume schedules a check.
     */
    public ActivatingFragment() {
        stateListener = new FragmentCallbacks(this);
        mHandler = new TaskHandler(this);
        mConnection = new AccountServiceConnection(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // taskService is still null here, so onCreate always issues a bind.
        bindTaskService();
        // Requires an arguments bundle; onResume later replaces this value with the first
        // com.xiaomi account or null.
        mAccount = (Account) getArguments().getParcelable("account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.account_activating_fragment, container, false);
        statusIcon = (ImageView) root.findViewById(R.id.activate_status);
        descriptionText = (TextView) root.findViewById(R.id.activate_description);
        setFragmentListener(stateListener);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFirstButtonText(R.string.micloud_activate_back_btn);
        setSecondButtonText(R.string.micloud_activate_retry_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first com.xiaomi account is used. With none, mAccount becomes null and
        // getPassword skips its stored-password fallback.
        Account[] allAccounts = AccountManager.get(getActivity()).getAccountsByType("com.xiaomi");
        if (allAccounts.length > 0) {
            mAccount = allAccounts[0];
            String registeredTime = AccountManager.get(getActivity()).getUserData(mAccount, "acc_reged_time");
            // An empty or non-numeric registration time leaves startTime unchanged.
            if (!TextUtils.isEmpty(registeredTime) && TextUtils.isDigitsOnly(registeredTime)) {
                startTime = Long.valueOf(registeredTime);
            }
        } else {
            mAccount = null;
        }
        // Example: with no account and a fresh fragment, startTime becomes now, so the check below
        // sees an elapsed time of about 0 and shows STATE_NORMAL.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        scheduleStatusCheck();
        // Until the service connection has supplied taskService, notification settings are left
        // alone.
        if (taskService != null) {
            taskService.setNotificationEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume so notifications come back once the fragment leaves the foreground.
        if (taskService != null) {
            taskService.setNotificationEnabled(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        unbindTaskService();
        if (activatingDialog != null) {
            // Detaches this fragment from a dialog that may outlive it.
            activatingDialog.setStatusListener(null);
        }
        super.onDestroy();
    }

    public void setListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * STATE_NORMAL and STATE_DELAY hide both buttons and differ only in text. STATE_FAILED shows
     * back and retry buttons with the failed icon. Any other value changes nothing.
     */
    private void updateState(int state) {
        switch (state) {
            case STATE_NORMAL:
                setFirstButtonHidden(true);
                setSecondButtonHidden(true);
                statusIcon.setImageResource(R.drawable.account_activating);
                descriptionText.setText(R.string.micloud_activing_account);
                break;
            case STATE_DELAY:
                setFirstButtonHidden(true);
                setSecondButtonHidden(true);
                statusIcon.setImageResource(R.drawable.account_activating);
                descriptionText.setText(R.string.micloud_activing_account_delayed);
                break;
            case STATE_FAILED:
                setFirstButtonHidden(false);
                setFirstButtonText(R.string.micloud_activate_back_btn);
                setSecondButtonHidden(false);
                setSecondButtonText(R.string.micloud_activate_retry_btn);
                statusIcon.setImageResource(R.drawable.account_activate_failed);
                descriptionText.setText(R.string.micloud_activing_account_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Example: elapsed 3000 gives STATE_NORMAL and a message in 10000 - 3000 = 7000 ms. Elapsed
     * 20000 gives STATE_DELAY and a message in 50000 - 20000 = 30000 ms. Elapsed 60000 gives
     * STATE_FAILED and no message.
     */
    final void scheduleStatusCheck() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        int state = getStateForElapsed(elapsedTime);
        updateState(state);
        if (MAX_STATE != state) {
            // The delay is the time left until the current state's boundary, so the next check
            // falls on or just past it.
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_STATUS,
                    retryDelays[state] - elapsedTime);
        }
    }

    /**
     * Elapsed below 10000 gives normal; 10000 up to and including 50000 gives delay; anything
     * above gives failed. Exactly 50000 is still delay, with a zero delay to the next check. A
     * start time in the future gives a negative elapsed time and therefore normal.
     */
    private int getStateForElapsed(long elapsedTime) {
        return elapsedTime < STATUS_TIMEOUT ? STATE_NORMAL :
                (elapsedTime <= STATUS_DELAYED_TIMEOUT ? STATE_DELAY : STATE_FAILED);
    }

    /**
     * Prefers AccountSession's service token. The stored registration password is decoded only
     * when that token is empty and an account is known. The result may still be empty or null.
     */
    private String getPassword() {
        AccountManager am = AccountManager.get(getActivity());
        String password = AccountSession.getServiceToken();
        // Fall back to the password stored with the account at registration
        if (TextUtils.isEmpty(password) && mAccount != null) {
            String encryptedPwd = am.getUserData(mAccount, "reg_pwd");
            String key = am.getUserData(mAccount, "reg_data_key");
            password = AccountUtils.decodePassword(key, encryptedPwd);
        }
        return password;
    }

    /**
     * Returns null rather than an empty bundle when no password is found, so callers must check
     * for null.
     */
    final Bundle createPasswordBundle() {
        String password = getPassword();
        if (!TextUtils.isEmpty(password)) {
            Bundle extras = new Bundle();
            extras.putString("password", password);
            return extras;
        }
        return null;
    }

    /**
     * Binding only starts when no service is held. BIND_AUTO_CREATE creates the service if it is
     * not running.
     */
    private void bindTaskService() {
        if (taskService == null) {
            Intent intent = new Intent(getActivity(), MiCloudTaskService.class);
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only when taskService is set.
     */
    private void unbindTaskService() {
        if (taskService != null) {
            getActivity().unbindService(mConnection);
        }
    }

    /**
     * Adds a new dialog under the tag "AccountActivatingFragment" with data as its arguments.
     * commit() is applied asynchronously and throws if the activity has already saved its state.
     */
    final void showActivatingDialog(Bundle data) {
        activatingDialog = new AccountActivatingDialog();
        activatingDialog.setStatusListener(null);
        activatingDialog.setArguments(data);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(activatingDialog, "AccountActivatingFragment");
        ft.commit();
    }
}
