package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.common.library.TaskExecutor;

import ixtavex.android.widget.ProgressIndicatorDialog;

/**
 * An account registered by email waits for the activation mail to be opened: the mail can be
 * sent again (every 30 seconds at most), the activation checked, or the account given up.
 */
public class ActivateEmailFragment extends Fragment implements View.OnClickListener {
    Account mAccount;
    Button sendButton;
    Button resendButton;
    private View checkButton;
    private View removeButton;
    private Dialog checkDialog;
    private ResendCountDownTimer countDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAccount = getArguments().getParcelable("account");
        View root = inflater.inflate(R.layout.micloud_activate_email, container, false);
        ((TextView) root.findViewById(R.id.email))
                .setText(AccountManager.get(getActivity()).getUserData(mAccount, "reg_email"));
        sendButton = (Button) root.findViewById(R.id.btn_send);
        resendButton = sendButton;
        checkButton = root.findViewById(R.id.btn_check);
        removeButton = root.findViewById(R.id.btn_remove);
        sendButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            new SendActivateEmailTask(this, mAccount.name,
                    AccountManager.get(getActivity()).getUserData(mAccount, "reg_email")).execute();
        } else if (v == checkButton) {
            EmailCheckTask task = new EmailCheckTask(this);
            ProgressIndicatorDialog progress = new ProgressIndicatorDialog(getActivity());
            progress.setMessageResource(R.string.checking_input);
            checkDialog = progress.create();
            checkDialog.setOnDismissListener(new CancelTaskOnDismissListener2(task));
            checkDialog.show();
            task.execute();
        } else if (v == removeButton) {
            TaskExecutor.execute(new AccountRemover(this, AccountManager.get(getActivity())), 1);
            getActivity().finish();
        }
    }

    final void startResendCountdown(long millis) {
        resendButton.setEnabled(false);
        countDown = new ResendCountDownTimer(this, millis, 1000L);
        countDown.start();
    }

    final void dismissCheckDialog() {
        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.setOnDismissListener(null);
            checkDialog.dismiss();
        }
    }
}
