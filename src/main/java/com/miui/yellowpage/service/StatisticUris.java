/*
 * Content URI of the statistic table that StatisticUploader queries and deletes from.
 */
package com.miui.yellowpage.service;

import android.net.Uri;

public class StatisticUris {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.miui.mmslite.yellowpage/statistic");
}
