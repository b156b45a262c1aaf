/*
 * Handles the add-keyword dialog button: it reads the typed keyword, shows a toast when it is
 * blank, and otherwise passes it to a KeywordAddTask on the shared thread pool.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import android.widget.EditText;

import com.miui.mmslite.R;

class KeywordAddListener implements DialogInterface.OnClickListener {
    final KeywordListActivity activity;
    final EditText nameView;

    KeywordAddListener(KeywordListActivity keywordListActivity, EditText editText) {
        activity = keywordListActivity;
        nameView = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Input made only of spaces trims to empty and counts as blank.
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_keyword_blank), Toast.LENGTH_SHORT).show();
        } else {
            new KeywordAddTask(this, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
}
