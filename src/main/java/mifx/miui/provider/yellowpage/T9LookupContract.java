package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface T9LookupContract {
    /**
     * Content URI of the yellowpage provider's t9_lookup table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/t9_lookup");
}
