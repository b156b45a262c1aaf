/*
 * Writes a new data string to one filter row in the background. The row URI is
 * FilterDataUris.CONTENT_URI with the owning listener's id appended, and only the data column
 * changes.
 */
package com.miui.antispam.firewall;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.AsyncTask;

import mifx.miui.provider.FilterDataUris;

class UpdateDataTask extends AsyncTask<Void, Void, Void> {

    UpdateDataTask(KeywordAddListener2 keywordaddlistener2, String s)
    {
        super();
        mOwner = keywordaddlistener2;
        mData = s;
    }

    @Override
    protected Void doInBackground(Void avoid[])
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("data", mData);
        // The resolver is reached through the listener's owner activity, which must still be set
        // when the task runs.
        mOwner.owner.activity.getContentResolver().update(ContentUris.withAppendedId(FilterDataUris.CONTENT_URI, mOwner.id), contentvalues, null, null);
        return null;
    }

    final KeywordAddListener2 mOwner;
    final String mData;
}
