package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface NumberUpdateContract {
    /**
     * Content URI of the yellowpage provider's number_update table: numbers whose yellow page is refreshed from the cloud.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/number_update");
}
