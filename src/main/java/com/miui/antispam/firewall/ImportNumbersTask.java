package com.miui.antispam.firewall;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

/**
 * Adds the numbers to the list of the activity's mode with a progress dialog; numbers newly
 * blacklisted then have their messages marked blocked and their inbox messages removed.
 */
class ImportNumbersTask extends AsyncTask<Void, Integer, Void> {
    final AddAntiSpam activity;
    final ixtavex.android.app.TypedValueFactory progressDialog;
    final String[] numbers;
    final long startTime;

    ImportNumbersTask(AddAntiSpam activity, ixtavex.android.app.TypedValueFactory progressDialog, String[] numbers,
            long startTime) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.numbers = numbers;
        this.startTime = startTime;
    }

    @Override
    protected void onPreExecute() {
        activity.mImporting = true;
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<String> added = new ArrayList<String>();
        for (int i = 0; i < numbers.length; i++) {
            if (activity.mMode == 2) {
                activity.addWhitelistNumber(numbers[i]);
            } else if (activity.addBlacklistNumber(numbers[i])) {
                added.add(numbers[i]);
            }
            publishProgress(i + 1);
        }
        activity.mFirewallProvider.execute();
        if (!added.isEmpty()) {
            activity.markNumbersBlocked(added.toArray(new String[added.size()]), 0);
            activity.deleteMessagesForThreads(added);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("AddAntiSpam", numbers.length + " numbers in " + (System.currentTimeMillis() - startTime) + " ms");
        progressDialog.dismiss();
        activity.finish();
    }
}
