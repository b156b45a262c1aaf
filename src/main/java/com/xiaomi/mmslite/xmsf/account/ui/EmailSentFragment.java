/*
 * Shows a screen naming the email address taken from the "email" argument, and turns its inputs
 * off each time it resumes.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.mmslite.R;

public class EmailSentFragment extends BaseAccountFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.micloud_email_sent, container, false);
        String email;
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString("email");
        } else {
            email = null;
        }
        ((TextView) view.findViewById(R.id.email)).setText(email);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so inputs stay off even after returning to this screen.
        enableInputs(getView(), false);
    }
}
