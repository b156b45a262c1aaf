/*
 * Background task that removes each number in the activity's numbers list from the contact filter
 * blacklist and from message blocking. It then finishes the activity on the main thread.
 */
package com.miui.antispam.firewall;

import android.os.AsyncTask;
import android.util.Log;

import mifx.miui.provider.ContactFilter;

class RemoveBlacklistTask extends AsyncTask<Void, Integer, Void> {
    final RemoveBlacklist activity;

    RemoveBlacklistTask(RemoveBlacklist removeBlacklist) {
        activity = removeBlacklist;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Both calls are made for each number in turn, so the two stores are updated one number at
        // a time.
        for (String number : activity.numbers) {
            ContactFilter.removeFromBlacklist(activity.getApplicationContext(), number);
            MessageTextUtils.unblockNumber(activity.getApplicationContext(), number);
        }
        Log.d("RemoveBlacklist", "Remove blacklist completed.");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.finish();
    }
}
