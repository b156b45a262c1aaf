/*
 * Background task that posts the crash parameters to the report URL through Utils.postToApi, using
 * the context saved by CrashReporter, and logs the reply. An IOException is logged instead, and
 * the result is always null because the caller only waits for completion.
 */
package com.xiaomi.mms.channel;

import android.os.AsyncTask;

import com.xiaomi.mms.channel.common.network.Utils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;

final class ReportTask extends AsyncTask<Void, Void, Void> {

    final String url;
    final ArrayList params;

    ReportTask(String url, ArrayList params) {
        this.url = url;
        this.params = params;
    }
    @Override
    protected Void doInBackground(Void... paramArrayOfVoid) {
        try {
            LogHelper.verbose("崩溃报告，返回" +
                    Utils.postToApi(CrashReporter.mContext, url, params));
        } catch (IOException e) {
            LogHelper.error("common/ExceptionHandler", "error", e);
        }
        return null;
    }
}
