/*
 * Password entry step of registration: a password field, a confirmation field and show-password
 * toggles, each wired to a helper listener, plus the registration type set by the caller.
 * createRegisterFuture runs RegisterFieldsChecker at once on the calling thread and returns the
 * finished FutureTask, so get() on it does not wait.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.miui.mmslite.R;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PasswordInputFragment extends BaseAccountFragment {
    EditText confirmPasswordInput;
    EditText passwordInput;
    private String regType;
    CheckBox showPasswordBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.micloud_input_password, container, false);
        this.passwordInput = (EditText) rootView.findViewById(R.id.ev_password);
        this.confirmPasswordInput = (EditText) rootView.findViewById(R.id.ev_password_confirm);
        // Editor action 5 on the confirmation field runs ActionRunnable.
        this.confirmPasswordInput.setOnEditorActionListener(new EditorActionListener(5, new ActionRunnable(this)));
        this.passwordInput.requestFocus();
        this.passwordInput.setOnFocusChangeListener(new PasswordFocusValidator(this));
        this.showPasswordBox = (CheckBox) rootView.findViewById(R.id.show_password);
        this.showPasswordBox.setOnClickListener(new InputTypeUpdateClickListener(this));
        rootView.findViewById(R.id.show_password_txt).setOnClickListener(new PasswordToggleClickListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is requested for the password field on every resume, not only the first.
        setSoftInputVisible(this.passwordInput, true);
    }

    @Override
    public Future<Bundle> createRegisterFuture() {
        // run() executes the checker right away on this thread, so the returned future already
        // holds its Bundle or the exception it threw.
        FutureTask future = new FutureTask(new RegisterFieldsChecker(this));
        future.run();
        return future;
    }

    /**
     * Null until setRegType is called; RegisterResultRunnable only acts on "reg_sms" and
     * "reg_email".
     */
    public String getRegType() {
        return this.regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getPassword() {
        return this.passwordInput.getText().toString();
    }
}
