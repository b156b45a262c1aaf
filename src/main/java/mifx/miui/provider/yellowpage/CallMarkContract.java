package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface CallMarkContract {
    /**
     * Content URI of the yellowpage provider's call_mark table: numbers marked with a category.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/call_mark");
    /**
     * Append a number: the marks of that number, whatever its form.
     */
    public static final Uri NUMBER_URI = Uri.parse("content://com.miui.mmslite.yellowpage/call_mark/number");
}
