/*
 * Fetches the activity's current image as a bitmap on a background thread through the activity's
 * image cache, then puts it into the given viewer view. It sets the activity's mIsLoadingOriPic
 * before the work starts and clears it once the result arrives, and switchMode ignores requests in
 * between.
 */
package com.android.mms.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.xiaomi.channel.common.controls.ImageViewer.ViewerImageView;

class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
    private ViewerImageView mTouchView;
    final ImageViewActivity activity;

    public DownloadTask(ImageViewActivity activity, ViewerImageView mTouchView) {
        super();
        this.activity = activity;
        this.mTouchView = mTouchView;
    }
    @Override
    protected void onPreExecute() {
        activity.mIsLoadingOriPic = true;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        final Bitmap bmp = activity.mImage.getBitmap(activity.mImageCache);
        
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // A null bitmap or a finishing activity leaves the view as it was, but the loading flag
        // below is still cleared in both cases.
        if (bitmap != null && !activity.isFinishing()){
            mTouchView.setBitmap(bitmap);
        }

        activity.mIsLoadingOriPic = false;
    }

}
