package com.miui.yellowpage.query;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.provider.yellowpage.NumberQueries;
import mifx.miui.provider.yellowpage.YellowPageHelper;
import mifx.miui.provider.yellowpage.cloud.CloudRequest;
import mifx.miui.provider.yellowpage.cloud.CloudUrls;

import org.json.JSONArray;

/**
 * The numbers the cloud could not name when they were looked up wait for it to crawl them from
 * the 114 directory.
 */
public class Crawl114Sync {
    /**
     * Asks the cloud again about each waiting number; the sites it has found since are stored.
     */
    public static void queryPending114Numbers(Context context) {
        for (String number : getPendingNumbers(context)) {
            YellowPageHelper.handleNumber(context, number);
        }
    }

    /**
     * Hands the numbers still waiting to the cloud's crawler.
     */
    public static void uploadCrawled114Numbers(Context context) {
        List<String> numbers = getPendingNumbers(context);
        if (!numbers.isEmpty()) {
            CloudRequest request = new CloudRequest(context, CloudUrls.crawl114Url());
            request.setCacheable(false);
            request.addParam("data", new JSONArray(numbers).toString());
            request.setMethod("POST");
            request.getStatus();
        }
    }

    private static List<String> getPendingNumbers(Context context) {
        List<String> numbers = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(NumberQueries.CONTENT_URI, new String[] {"number"},
                "query_status=?", new String[] {"1"}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (!YellowPageHelper.isYellowPageNumber(context, cursor.getString(0))) {
                        numbers.add(cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return numbers;
    }
}
