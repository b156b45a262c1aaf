/*
 * The first account screen, with login and register buttons and an optional skip link. The login
 * button passes the service URL from the arguments, or null, to the listener, and register calls
 * the listener with no data. Skip shows a confirm dialog first. If no listener has been set, login
 * and register do nothing.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miui.mmslite.R;

import mifx.miui.widget.SimpleDialogFragment;

public class WelcomeFragment extends Fragment implements View.OnClickListener {
    private Button registerButton;
    private Button loginButton;
    private View skipLoginView;

    AccountChoiceListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.micloud_welcome, container, false);
        loginButton = (Button) v.findViewById(R.id.btn_login);
        registerButton = (Button) v.findViewById(R.id.btn_reg);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        final Bundle extras = getArguments();
        // Missing arguments count as false, so the skip link stays hidden.
        final boolean showSkipSetup = extras != null
                && extras.getBoolean("extra_show_skip_login");
        if (showSkipSetup) {
            // skipLoginView stays null when the extra is false, so the skip branch in onClick can
            // never match.
            skipLoginView = v.findViewById(R.id.tv_skip_login);
            skipLoginView.setVisibility(View.VISIBLE);
            skipLoginView.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            Bundle extras = getArguments();
            final String serviceUrl = extras != null
                    ? extras.getString("extra_service_url") : null;
            if (listener != null) {
                listener.startLogin(serviceUrl);
            }
        } else if (v == registerButton) {
            if (listener != null) {
                listener.startRegister();
            }
        } else if (v == skipLoginView) {
            // prompt for skip setup account
            final SimpleDialogFragment fragment =
                    new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                    .setTitle(getString(R.string.skip_setup_account_title))
                    .setMessage(getString(R.string.skip_setup_account_msg))
                    .create();
            // The negative button has no listener. The positive button hands the decision to
            // CancelClickListener with this fragment.
            fragment.setNegativeButton(android.R.string.cancel, null);
            fragment.setPositiveButton(R.string.confirm, new CancelClickListener(this));
            fragment.show(getFragmentManager(), "SkipAlert");
        }
    }

    public void setListener(AccountChoiceListener listener) {
        this.listener = listener;
    }
}
