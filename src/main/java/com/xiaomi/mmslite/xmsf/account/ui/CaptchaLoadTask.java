/*
 * Fetches a captcha image in the background, then on the UI thread shows the bitmap in the
 * activity and stores the paired string as its verify token.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;

class CaptchaLoadTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {
    final QuickLoginActivity activity;
    private final String mCaptchaUrl;

    public CaptchaLoadTask(QuickLoginActivity activity, String captchaUrl) {
        this.activity = activity;
        this.mCaptchaUrl = captchaUrl;
    }

    protected Pair<Bitmap, String> doInBackground(Void... params) {
        return CloudHelper.getCaptchaImage(this.mCaptchaUrl);
    }

    protected void onPostExecute(Pair<Bitmap, String> result) {
        // A null pair leaves both the shown image and the previous token unchanged.
        if (result != null) {
            this.activity.captchaImage.setImageBitmap(result.first);
            this.activity.verifyToken = result.second;
        }
    }
}
