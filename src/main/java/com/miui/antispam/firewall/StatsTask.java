/*
 * Totals the blocked and unread message counts across all blocked threads in the background, then
 * updates the fragment's read-all button and count line. doInBackground sums columns 3 and 4 of a
 * fresh query. onPostExecute runs only while the fragment's activity is present and not finishing.
 */
package com.miui.antispam.firewall;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.miui.mmslite.R;

import mifx.miui.provider.FirewallProvider;

class StatsTask extends AsyncTask<Void, Void, Void> {

    StatsTask(SmsBlockLogFragment smsblocklogfragment)
    {
        super();
        mBlockedCount = 0L;
        mUnreadCount = 0L;
        mOwner = smsblocklogfragment;
    }

    @Override
    protected Void doInBackground(Void avoid[])
    {
        Cursor cursor = mOwner.mAppContext.getContentResolver().query(FirewallProvider.BLOCKED_THREADS_URI, SmsBlockLogFragment.PROJECTION, null, null, null);
        // A null cursor leaves both totals at 0, so the count line shows 0 and the read-all button
        // is hidden.
        if(cursor != null)
            try
            {
                // columns 3 and 4 are message_count and unread_count
                for(; cursor.moveToNext(); mUnreadCount += cursor.getLong(4))
                    mBlockedCount += cursor.getLong(3);

            }
            finally
            {
                cursor.close();
            }
        return null;
    }

    @Override
    protected void onPostExecute(Void void1)
    {
        // The task can outlive the screen, so UI work is skipped once the activity is gone or
        // finishing.
        if(mOwner.mActivity == null || mOwner.mActivity.isFinishing())
            return;
        if(mOwner.mReadAllButton != null)
            mOwner.mReadAllButton.setVisibility(mUnreadCount > 0L ? 0 : 8);
        String s = mOwner.mAppContext.getString(R.string.block_message_number, new Object[] {
            Long.valueOf(mBlockedCount)
        });
        // Finds where the formatted count sits in the text so only those digits are colored. For
        // example, if "12" starts at index 8, the span covers 8 to 10.
        int i = s.indexOf(String.valueOf(mBlockedCount));
        SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(s);
        spannablestringbuilder.setSpan(new ForegroundColorSpan(mOwner.getResources().getColor(R.color.text_green)), i, i + String.valueOf(mBlockedCount).length(), 34);
        mOwner.mCountText.setText(spannablestringbuilder);
    }

    final SmsBlockLogFragment mOwner;
    long mBlockedCount;
    long mUnreadCount;
}
