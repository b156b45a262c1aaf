/*
 * Background task that turns URIs returned by the phone picker into entries of the setting's
 * mNumbers map. tel URIs are added directly, with the number also used as the name. content URIs
 * are looked up in one batched query for their number and display name. The map is then saved on
 * the background thread, and onPostExecute rebuilds the list on the UI thread.
 */
package com.android.contacts.preference;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.provider.ContactDataUris;

class PickedNumbersTask extends AsyncTask<Void, Void, Void> {
    final MiuiAutoIpExceptionSetting setting;
    final Parcelable[] uris;

    PickedNumbersTask(MiuiAutoIpExceptionSetting proxy, Parcelable[] uris) {
        this.setting = proxy;
        this.uris = uris;
    }

    /**
     * Runs on the UI thread after doInBackground has updated and saved mNumbers.
     */
    protected void onPostExecute(Void result) {
        this.setting.updateAdapterData();
    }

    protected Void doInBackground(Void... params) {
        Uri uri;
        Parcelable[] parcelableArr = this.uris;
        int length = parcelableArr.length;
        for (int i = 0; i < length; i++) {
            uri = (Uri) parcelableArr[i];
            // For a tel URI, the scheme-specific part is the number, so it fills both halves of
            // the pair. URIs with other schemes are skipped in this pass.
            if ("tel".equals(uri.getScheme())) {
                String number = uri.getSchemeSpecificPart();
                MiuiAutoIpExceptionSetting.insertIntoNumbers(this.setting.mNumbers, new Pair(number, number));
            }
        }
        StringBuilder builder = new StringBuilder();
        List<String> ids = new ArrayList<String>();
        boolean start = true;
        parcelableArr = this.uris;
        length = parcelableArr.length;
        for (int i2 = 0; i2 < length; i2++) {
            uri = (Uri) parcelableArr[i2];
            if ("content".equals(uri.getScheme())) {
                // The last path segment is taken as the data row id; URIs without one are skipped.
                String id = uri.getLastPathSegment();
                if (id == null) {
                    continue;
                }
                // Builds one placeholder per id. For example, three ids give "?,?,?", and the
                // selection becomes "_id IN (?,?,?)".
                if (start) {
                    builder.append('?');
                    start = false;
                } else {
                    builder.append(",?");
                }
                ids.add(id);
            }
        }
        // The query runs only when at least one id was collected.
        if (!(start || builder.length() <= 0)) {
            Cursor cursor = this.setting.getContentResolver().query(ContactDataUris.CONTENT_URI, MiuiAutoIpExceptionSetting.CALLER_ID_PROJECTION, "_id IN (" + builder.toString() + ")", ids.toArray(new String[ids.size()]), null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MiuiAutoIpExceptionSetting.insertIntoNumbers(this.setting.mNumbers, new Pair(cursor.getString(0), cursor.getString(1)));
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading a row throws.
                    cursor.close();
                }
            }
        }
        // Saves after both passes, so tel and content entries are written in one rewrite of the
        // file.
        this.setting.saveNumbers();
        return null;
    }
}
