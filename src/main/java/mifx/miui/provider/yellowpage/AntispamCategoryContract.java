/*
 * Holds the content URI for the yellow page antispam category table.
 */
package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface AntispamCategoryContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/antispam_category");
}
