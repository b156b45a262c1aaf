/*
 * Holds the content URI for the yellow page cache table.
 */
package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface CacheContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/cache");
}
