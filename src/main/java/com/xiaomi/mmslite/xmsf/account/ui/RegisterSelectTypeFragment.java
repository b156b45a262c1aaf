/*
 * Lets the user pick phone or email registration, with phone preselected, and shows a privacy text
 * whose two linked parts open license screens. The checked button maps to an index. For phone, a
 * DeviceCheckCallable runs on one background thread and its Bundle result comes back as a Future.
 * The executor is shut down when the fragment is destroyed.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.RadioGroup;

import com.miui.mmslite.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import mifx.com.miui.internal.app.MiuiLicenseActivity;

public class RegisterSelectTypeFragment extends BaseAccountFragment {
    /**
     * A single worker thread runs checks one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RadioGroup typeGroup;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupBaseView(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.micloud_register_select_type, container, false);
        this.typeGroup = (RadioGroup) view.findViewById(R.id.account_types);
        // Preselecting phone means getRegTypeIndex finds a checked button from the start.
        this.typeGroup.check(R.id.reg_type_phone);
        applyPrivacyLinks((TextView) view.findViewById(R.id.privacy_policy));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableInputs(this.typeGroup, false);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running check and drops queued ones; a later
        // createRegisterFuture call would have its submit rejected.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Joins four strings in order and links the second and fourth. Span bounds are running
     * lengths: with parts of 5, 10, 3 and 8 characters, the first link covers 5 to 15 and the
     * second 18 to 26.
     */
    private void applyPrivacyLinks(TextView view) {
        // The argument is already the privacy_policy view, and findViewById returns a view whose
        // own id matches, so this yields the same view.
        TextView privacy = (TextView) view.findViewById(R.id.privacy_policy);
        // LinkMovementMethod is needed for the clickable spans to react to taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        String s0 = getString(R.string.user_agreement_p5);
        String s1 = getString(R.string.user_agreement_p2);
        String s2 = getString(R.string.user_agreement_p3);
        String s3 = getString(R.string.user_agreement_p4);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(s0).append(s1).append(s2).append(s3);
        Activity context = getActivity();
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not added to
        // the link.
        ssb.setSpan(new LicenseLinkSpan(context, MiuiLicenseActivity.aio), s0.length(), s0.length() + s1.length(), 33);
        ssb.setSpan(new LicenseLinkSpan(context, MiuiLicenseActivity.ain), s0.length() + s1.length() + s2.length(), s0.length() + s1.length() + s2.length() + s3.length(), 33);
        privacy.setText(ssb);
    }

    /**
     * Maps the checked button to 0 for phone and 1 for email; any other id, including -1 when none
     * is checked, throws.
     */
    public int getRegTypeIndex() {
        switch (this.typeGroup.getCheckedRadioButtonId()) {
            case R.id.reg_type_phone:
                return 0;
            case R.id.reg_type_email:
                return 1;
            default:
                throw new IllegalStateException("unknown checked radio");
        }
    }

    @Override
    public Future<Bundle> createRegisterFuture() {
        // Only phone (index 0) has a field check; with email selected this throws instead of
        // returning a Future.
        switch (getRegTypeIndex()) {
            case 0:
                // The FutureTask itself is returned, not the Future from submit, so get() yields
                // the Bundle from DeviceCheckCallable.
                FutureTask<Bundle> future = new FutureTask<>(new DeviceCheckCallable(this));
                this.executor.submit(future);
                return future;
            default:
                throw new IllegalStateException("reg type does not support check fields");
        }
    }
}
