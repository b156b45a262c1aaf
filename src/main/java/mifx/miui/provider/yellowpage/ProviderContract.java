/*
 * Holds the content URI for the yellow page provider table.
 */
package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface ProviderContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/provider");
}
