/*
 * Finance entry points that need a Context. It looks up the thread id of the finance account's
 * conversation and starts FinanceRouteTask for an action. It also either builds the user
 * experience report in the background or opens UserExperienceActivity, depending on a stored
 * preference. The context passed in is kept, and the tasks it starts read it.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.IoUtils;

import com.android.mms.ui.UserExperienceActivity;
import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.providers.MmsSmsProvider;
import com.xiaomi.mms.utils.FinanceAccount;

public class FinanceHelper {

    Context mContext;

    public FinanceHelper(Context context) {
        mContext = context;
    }

    /**
     * Resolves the account number to a recipient id, then finds a thread whose recipient_ids
     * equals exactly that id and that has at least one message. It returns the first match's _id,
     * or -1 when there is none. The cursor is closed quietly even if the query fails.
     */
    final long queryThreadId() {
        MmsSmsDatabaseHelper databaseHelper = MmsSmsDatabaseHelper.getInstance(mContext);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        long threadId = -1;

        String recipients = FinanceAccount.getNumber();
        long recipientId = MmsSmsProvider.getRecipientId(databaseHelper, recipients);
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "threads",
                    new String[] {
                        "_id"
                    }, "recipient_ids=? and message_count>0", new String[] {
                        String.valueOf(recipientId)
                    },
                    null, null, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return threadId;
    }

    public void startBackgroundTask(String action) {
        FinanceRouteTask routeTask = new FinanceRouteTask(this, action);
        AsyncTaskUtils.executeOnPoolOne(routeTask, new Void[0]);
    }

    public void openUserExperience(int sendType, String callerName) {
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(mContext);
        boolean isUserExperienceOpened = prefs.getBoolean("pref_key_user_experience", false);
        // With the preference on, the report is built in the background at once. With it off,
        // UserExperienceActivity is started and given the send type and caller name.
        if (isUserExperienceOpened) {
            ExperienceTask experienceTask = new ExperienceTask(this, sendType);
            AsyncTaskUtils.executeOnPoolOne(experienceTask, new Void[0]);
        } else {
            Intent intent = new Intent(mContext, UserExperienceActivity.class);
            intent.putExtra("send_type", sendType);
            intent.putExtra("extra_caller_name", callerName);
            mContext.startActivity(intent);
        }
    }
}
