/*
 * Runs the email check off the UI thread. The field's text is wrapped in an EmailCheckCallable and
 * queued on a single-thread executor, and the task is handed back to the caller as a Future. The
 * executor exists only from onActivityCreated to onDestroy, so submitEmailCheck is usable only
 * between those two calls. Text changes coming from worker code go back to the UI thread through
 * setEmailTextOnUiThread.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miui.mmslite.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class EmailInputFragment extends BaseAccountFragment {
    EditText emailField;
    private ExecutorService executor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAsyncCheckEnabled(true);
        // With a single thread, checks run one at a time in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.micloud_input_email, container, false);
        this.emailField = ((EditText) view.findViewById(R.id.email));
        this.emailField.requestFocus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown on every resume, not only the first, so returning to the screen
        // brings input back to the field.
        setSoftInputVisible(this.emailField, true);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a check that is running and drops queued ones.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public Future<Bundle> submitEmailCheck() {
        // The text is read now, on the calling thread, so later edits do not affect this check.
        FutureTask<Bundle> task = new FutureTask<Bundle>(
                new EmailCheckCallable(this, this.emailField.getText()
                        .toString()));
        this.executor.submit(task);
        // The FutureTask itself is returned rather than the executor's wrapper, so cancelling it
        // cancels the actual work.
        return task;
    }

    final void setEmailTextOnUiThread(final EditText editText,
            final String editableText) {
        // getActivity() must be non-null here, meaning the fragment must still be attached, or
        // this call throws.
        getActivity().runOnUiThread(
                new UiTextRunnable(EmailInputFragment.this, editText,
                        editableText));
    }
}
