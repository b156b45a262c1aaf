/*
 * Main-thread handler that tells the user a keyword already exists, taking the keyword from the
 * message bundle under "keyword".
 */
package com.miui.antispam.firewall;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.miui.mmslite.R;

class KeywordExistHandler extends Handler {
    final KeywordListActivity activity;

    KeywordExistHandler(KeywordListActivity keywordListActivity) {
        activity = keywordListActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        String keyword = msg.getData().getString("keyword");
        // The activity's previous toast is cancelled first, so repeated notices replace one
        // another instead of queuing.
        if (activity.mToast != null) {
            activity.mToast.cancel();
        }
        activity.mToast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_keyword_exist, new Object[]{keyword}), Toast.LENGTH_SHORT);
        activity.mToast.show();
    }
}
