/*
 * Removes the activity's account on a background thread while a non-cancelable dialog is shown,
 * then dismisses the dialog and finishes the activity. The dialog field is set in onPreExecute and
 * read in onPostExecute, which AsyncTask runs before and after doInBackground.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.os.AsyncTask;

import mifx.miui.widget.SimpleDialogFragment;

class RemoveAccountTask2 extends AsyncTask<Void, Void, Void> {
    SimpleDialogFragment dialog;
    final ClearAccountClickListener host;

    RemoveAccountTask2(ClearAccountClickListener host) {
        this.host = host;
    }

    @Override
    protected void onPreExecute() {
        SimpleDialogFragment.AlertDialogFragmentBuilder builder = new SimpleDialogFragment.AlertDialogFragmentBuilder(2);
        // Not cancelable, so the user cannot dismiss it while removal is still running.
        builder.setCancelable(false);
        SimpleDialogFragment f = builder.create();
        f.show(this.host.activity.getFragmentManager(), "RemoveAccount");
        this.dialog = f;
    }

    @Override
    protected void onPostExecute(Void ignored) {
        // Allowing state loss avoids an exception if the activity has already saved its state.
        this.dialog.dismissAllowingStateLoss();
        this.host.activity.finish();
    }

    @Override
    protected Void doInBackground(Void... params) {
        AccountManagerFuture<Boolean> af = AccountManager.get(this.host.activity).removeAccount(this.host.activity.mAccount, null, null);
        try {
            // getResult blocks this background thread until removal ends; any exception is
            // swallowed, so the activity finishes whether or not removal succeeded.
            af.getResult();
        } catch (Exception e) {
        }
        return null;
    }
}
