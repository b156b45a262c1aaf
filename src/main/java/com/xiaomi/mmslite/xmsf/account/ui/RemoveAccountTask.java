/*
 * Removes the current account in the background behind a progress dialog that cannot be cancelled.
 * onPreExecute shows the dialog on the UI thread. doInBackground handles find-device, removes the
 * account, broadcasts the change on success and clears the login flag. onPostExecute closes the
 * dialog and finishes the host.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.model.AccountSession;

import mifx.miui.widget.SimpleDialogFragment;

class RemoveAccountTask extends AsyncTask<Void, Void, Void> {
    final MiCloudSettingsFragment fragment;
    final Activity activity;
    /**
     * Set in onPreExecute and dismissed in onPostExecute; AsyncTask runs both on the UI thread.
     */
    DialogFragment progressDialog;

    RemoveAccountTask(MiCloudSettingsFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Void result) {
        Activity host = fragment.getActivity();
        // If the host is gone or already finishing, the dialog is not dismissed and finishHost is
        // not called.
        if (host != null && !host.isFinishing()) {
            progressDialog.dismiss();
            fragment.finishHost();
        }
    }

    @Override
    protected void onPreExecute() {
        SimpleDialogFragment.AlertDialogFragmentBuilder progressDialogBuilder = new SimpleDialogFragment.AlertDialogFragmentBuilder(2);
        // Not cancelable, so the user cannot close the dialog while removal is running.
        progressDialogBuilder.setCancelable(false);

        progressDialogBuilder.setMessage(fragment.getString(R.string.removing_account));
        SimpleDialogFragment dialogFragment = progressDialogBuilder.create();
        dialogFragment.show(activity.getFragmentManager(),
                "RemoveAccount");
        progressDialog = dialogFragment;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        // Set before any account work starts; it is not reset in this task.
        fragment.mIsUpdating.set(true);
        if (MiCloudTaskService.isFindDeviceEnabled(activity,
                fragment.mAccount)) {
            fragment.enableFindDevice(activity);
        }
        // The saved find-device state is forced to false whatever it was before.
        MiCloudTaskService.saveFindDeviceEnabled(activity,
                fragment.mAccount, false);
        // No callback is given, so getResult below blocks this background thread until
        // AccountManager finishes.
        AccountManagerFuture<Boolean> future = AccountManager.get(activity).removeAccount(fragment.mAccount, null, null);
        Boolean succ = false;
        try {
            succ = future.getResult();
        } catch (Exception e) {
            Log.e("MiCloudSettingsFragment", "error when remove account", e);
        }
        if (succ) {
            Log.i("MiCloudSettingsFragment", "Xiaomi account removed: "
                    + fragment.mAccount.name);
            // The broadcast carries the removed account and an update type, so receivers can tell
            // which account changed.
            Intent intent = new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
            intent.putExtra("extra_account", fragment.mAccount);
            intent.putExtra("extra_update_type", 1);
            activity.sendBroadcast(intent);
        }
        // Runs whether or not the removal succeeded.
        AccountSession.setLoginFlag(false);
        return null;
    }
}
