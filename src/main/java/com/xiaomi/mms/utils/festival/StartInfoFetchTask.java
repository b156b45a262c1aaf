/*
 * Sends one request built from a festival type on a background thread and checks that the response
 * reports success. Network and response errors are only logged; the task returns null and gives
 * nothing back to its caller.
 */
package com.xiaomi.mms.utils.festival;

import android.os.AsyncTask;

import com.xiaomi.mms.net.ApiRequests;
import com.xiaomi.mms.net.HttpConnection;
import com.xiaomi.mms.net.ResponseParser;
import mifx.miui.net.exception.InvalidResponseException;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;

final class StartInfoFetchTask extends AsyncTask<Void, Void, Void> {
    final int festivalType;

    StartInfoFetchTask(int i) {
        this.festivalType = i;
    }

    @Override
    protected Void doInBackground(Void... args) {
        HttpConnection connection = ApiRequests.getPopularityRecordRequest(this.festivalType);
        try {
            ResponseParser.parseResultOk(connection);
        } catch (IOException ex) {
            LogHelper.error(ex);
        } catch (InvalidResponseException ex2) {
            LogHelper.error(ex2);
        }
        return null;
    }
}
