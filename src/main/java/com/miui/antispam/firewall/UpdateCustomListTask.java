/*
 * Fills VipCallFragment's custom list with one VipCallPreference per row of the fragment's
 * mCursor. doInBackground does nothing, so all the work happens in onPostExecute on the main
 * thread. Each row is bound and given the fragment's delete listener. Any exception stops the loop
 * and is logged, and rows added so far stay in the list.
 */
package com.miui.antispam.firewall;

import android.os.AsyncTask;
import android.util.Log;

class UpdateCustomListTask extends AsyncTask<Void, Integer, Void> {

    UpdateCustomListTask(VipCallFragment owner)
    {
        super();
        mOwner = owner;
    }

    @Override
    protected Void doInBackground(Void avoid[])
    {
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        try
        {
            // Position -1 makes the first moveToNext land on row 0, wherever earlier reads left
            // the cursor.
            mOwner.mCursor.moveToPosition(-1);
            do
            {
                if(!mOwner.mCursor.moveToNext())
                    break;
                // A new preference is created for every row, so running the task twice without
                // clearing mCustomList adds the rows again.
                VipCallPreference vipcallpreference = new VipCallPreference(mOwner.mSettings, mOwner.mActivity);
                vipcallpreference.bind(mOwner.mCursor);
                vipcallpreference.setDeleteListener(mOwner.mDeleteListener);
                mOwner.mCustomList.addPreference(vipcallpreference);
            } while(true);
        } catch(Exception exception)
        {
            Log.e("VipCallSettings", "Err in updateCustomList async task. ".concat(String.valueOf(exception)));
        }
    }

    final VipCallFragment mOwner;
}
