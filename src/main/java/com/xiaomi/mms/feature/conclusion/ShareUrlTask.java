/*
 * Fetches a shortened form of activity.shareUrl off the UI thread and writes it straight into
 * activity.shortUrl, storing an empty string when the fetch throws so that later prepareWeiboShare
 * calls retry. When shareWhenDone is set and the activity is not finishing, onPostExecute runs the
 * Weibo share on the UI thread with the stored link.
 */
package com.xiaomi.mms.feature.conclusion;

import android.os.AsyncTask;

class ShareUrlTask extends AsyncTask<Void, Void, String> {
    final ShareActivity activity;
    final boolean shareWhenDone;

    ShareUrlTask(ShareActivity activity, boolean shareWhenDone) {
        this.activity = activity;
        this.shareWhenDone = shareWhenDone;
    }

    @Override
    protected String doInBackground(Void... args) {
        try {
            activity.shortUrl = ConclusionUtils.fetchShortUrl(activity, activity.shareUrl);
        } catch (Exception e) {
            activity.shortUrl = "";
        }

        return activity.shortUrl;
    }

    @Override
    protected void onPostExecute(String shortUrl) {
        if (!activity.isFinishing() && shareWhenDone) {
            activity.shareToWeibo(activity.weiboText, activity.shortUrl);
        }
    }
};
