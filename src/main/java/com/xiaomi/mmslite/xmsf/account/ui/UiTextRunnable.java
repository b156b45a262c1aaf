package com.xiaomi.mmslite.xmsf.account.ui;

import android.widget.EditText;

/**
 * Shows a check's message on the field, on the UI thread.
 */
class UiTextRunnable implements Runnable {
    final EmailInputFragment fragment;
    private final EditText editText;
    private final String text;

    UiTextRunnable(EmailInputFragment fragment, EditText editText, String text) {
        this.fragment = fragment;
        this.editText = editText;
        this.text = text;
    }

    @Override
    public void run() {
        editText.setError(text);
    }
}
