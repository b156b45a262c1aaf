package com.android.contacts.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the contact photo off the main thread and puts it in the activity's photo view.
 */
class AsyncPhotoLoader extends AsyncTask<Uri, Void, Bitmap> {
    private static final String TAG = "AsyncPhotoLoader";
    private final ContactPhotoActivity mActivity;

    AsyncPhotoLoader(ContactPhotoActivity activity) {
        mActivity = activity;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris[0] == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = mActivity.getContentResolver().openInputStream(uris[0]);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + uris[0], e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    protected void onPostExecute(Bitmap photo) {
        if (photo != null) {
            mActivity.mPhotoView.setImageBitmap(photo);
        }
    }
}
