package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs a stored action when the IME action it was built for is fired in a text field.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

    private int actionId;
    private Runnable mRunnable;

    public EditorActionListener(int actionId, Runnable run) {
        this.actionId = actionId;
        this.mRunnable = run;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A matching action returns true even when no runnable was given, so the event counts as
        // handled. Any other action returns false and is left to the TextView's default handling.
        if (this.actionId == actionId) {
            if (mRunnable != null) {
                mRunnable.run();
            }
            return true;
        }
        return false;
    }
}
