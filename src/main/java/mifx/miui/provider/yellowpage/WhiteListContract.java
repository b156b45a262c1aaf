package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface WhiteListContract {
    /**
     * Content URI of the yellowpage provider's white_list table: the SMS white list.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/white_list");
}
