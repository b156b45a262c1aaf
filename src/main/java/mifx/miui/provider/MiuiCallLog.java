/*
 * Holds the root content URI of the miui_call_log provider.
 */
package mifx.miui.provider;

import android.net.Uri;

public class MiuiCallLog {
    public static final Uri CONTENT_URI = Uri.parse("content://miui_call_log");
}
