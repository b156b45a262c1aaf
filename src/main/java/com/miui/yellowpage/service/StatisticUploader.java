/*
 * Sends locally recorded statistic rows to a tracking endpoint in batches and deletes each batch
 * from the statistic provider once the server answers 200. uploadStatistics reads up to 1000 rows
 * newest first, joins and encodes each batch through TrackingUtils, signs the parameters and posts
 * them. deleteUploaded then removes the sent ids with batched provider operations. The method is
 * synchronized on the class, so only one upload runs at a time in the process.
 */
package com.miui.yellowpage.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mifx.miui.provider.BatchOperation;
import com.xiaomi.channel.tools.NetworkUtils2;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class StatisticUploader {
    // Uploads nothing unless NetworkUtils2.isNetworkAvailable(context)
    // confirms that the network is available
    public static synchronized boolean uploadStatistics(Context context) {

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return false;
        }

        // Holds the ids of the batch being sent and is cleared only after they are deleted, so
        // rows of a failed batch stay in the provider for a later run.
        HashSet<Long> idSet = new HashSet<Long>();
        Cursor cursor = context.getContentResolver().query(
                StatisticUris.CONTENT_URI, new String[] { "_id", "data" },
                null, null, "date DESC LIMIT 1000");
        if (cursor != null) {
            try {

                HttpClient httpClient = TrackingUtils.createHttpClient();
                final int RecordMaxConut = 20;
                List<String> list = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    idSet.add(Long.valueOf(cursor.getLong(0)));
                    list.add(cursor.getString(1));
                    // Rows accumulate until 20 are collected or the cursor is on its last row, so
                    // 45 rows go out as batches of 20, 20 and 5. With no rows the loop never runs
                    // and the method returns true.
                    if (list.size() < RecordMaxConut && !cursor.isLast()) {
                        continue;
                    }
                    String url = "http://tracking.example/tracks";
                    List<NameValuePair> p = new ArrayList<NameValuePair>();
                    p.add(new BasicNameValuePair("t", "miui_yellowpage"));
                    p.add(new BasicNameValuePair("value", TrackingUtils.encode(TrackingUtils.join(list))));
                    // The signature is computed over the two preceding parameters and then
                    // appended as s.
                    p.add(new BasicNameValuePair("s", TrackingUtils.sign(p)));
                    url = String.format("%s?%s", url, TrackingUtils.buildQuery(p));
                    // The list is cleared before sending; idSet still tracks the ids of this
                    // batch.
                    list.clear();
                    HttpPost httpPost = new HttpPost(url);
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        YellowPageLog.debug("BusinessStatistic",
                                "Upload " + idSet.size() + " datas success !");
                        deleteUploaded(context, idSet);
                        idSet.clear();
                    } else {
                        // A non-200 reply gets exactly one retry of the same request, and only
                        // while the network is still available; a second failure or a lost network
                        // returns false and leaves later batches unsent.
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            YellowPageLog.error("BusinessStatistic", "Upload "
                                    + idSet.size() + " failed, try one time");
                            httpResponse = httpClient.execute(httpPost);
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                YellowPageLog.error("BusinessStatistic",
                                        "After one try, upload " + idSet.size()
                                                + " success!");
                                deleteUploaded(context, idSet);
                                idSet.clear();
                            } else {
                                YellowPageLog.error("BusinessStatistic",
                                        "After one try, upload " + idSet.size()
                                                + " failed......");
                                return false;
                            }
                        } else {
                            YellowPageLog
                                    .error("BusinessStatistic",
                                            "Wanna one try, but the network is not connected.....");
                            return false;
                        }
                    }
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    private static void deleteUploaded(Context context, HashSet<Long> idSet) {
        if (idSet == null || idSet.size() == 0) {
            return;
        }
        YellowPageLog.debug("BusinessStatistic", "Delete the uploaded data ");

        // One delete is queued per id; the batch is executed once more than 100 are queued and
        // again at the end for any left over.
        BatchOperation batchOper = new BatchOperation(
                context.getContentResolver(), "com.miui.mmslite.yellowpage");
        for (Long id : idSet) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(StatisticUris.CONTENT_URI);
            builder.withSelection("_id = ?",
                    new String[] { String.valueOf(id) });
            batchOper.add(builder.build());
            if (batchOper.size() > 100) {
                batchOper.execute();
            }
        }
        if (batchOper.size() > 0) {
            batchOper.execute();
        }

    }
}
