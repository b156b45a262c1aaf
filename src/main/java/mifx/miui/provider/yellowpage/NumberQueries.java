package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface NumberQueries {
    /**
     * Content URI of the yellowpage provider's number_queries table: numbers asked of the cloud, by query_status.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/number_queries");
}
