package mifx.miui.provider;

import android.net.Uri;

/**
 * The keywords that filter a message whose body holds one: column "data".
 */
public final class FilterDataUris {
    public static final Uri CONTENT_URI = Uri.parse("content://mmslite_firewall/keyword");

    private FilterDataUris() {
    }
}
