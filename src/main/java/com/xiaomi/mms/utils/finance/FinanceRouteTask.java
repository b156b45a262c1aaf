/*
 * Looks up a conversation thread id off the main thread through the shared FinanceHelper. Back on
 * the main thread, it either opens that conversation or sends the user into the user-experience
 * flow. The caller name passed in goes to whichever user-experience path is taken.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.mms.ui.ComposeMessageRouterActivity;
import com.android.mms.ui.UserExperienceActivity;
import com.android.mms.util.MmsPreferenceManager;

class FinanceRouteTask extends AsyncTask<Void, Void, Long> {
    final FinanceHelper host;
    final String callerName;

    FinanceRouteTask(FinanceHelper host, String callerName) {
        this.host = host;
        this.callerName = callerName;
    }

    protected Long doInBackground(Void... params) {
        Long result = host.queryThreadId();
        return result;
    }

    /**
     * Any id above zero opens that thread. Otherwise the stored pref_key_user_experience flag,
     * false when unset, chooses between host.openUserExperience and starting
     * UserExperienceActivity directly with the caller name as an extra.
     */
    protected void onPostExecute(Long threadId) {
        if (threadId > 0L) {
            Intent intent = ComposeMessageRouterActivity.createIntent(host.mContext, threadId.longValue());
            host.mContext.startActivity(intent);
        } else if (MmsPreferenceManager.getMmsSharedPreferences(host.mContext).getBoolean("pref_key_user_experience", false)) {
            host.openUserExperience(1, this.callerName);
        } else {
            Intent intent = new Intent(host.mContext, UserExperienceActivity.class);
            intent.putExtra("extra_caller_name", this.callerName);
            host.mContext.startActivity(intent);
        }
        super.onPostExecute(threadId);
    }
}
