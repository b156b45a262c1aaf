/*
 * Holds the content URI for the main yellow page table.
 */
package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface YellowPageContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/yellow_page");
}
