/*
 * Holds the content URI for the yellow page phone lookup table.
 */
package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface PhoneLookupContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/phone_lookup");
}
