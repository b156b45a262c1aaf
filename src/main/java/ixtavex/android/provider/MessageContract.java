package ixtavex.android.provider;

import android.net.Uri;

/**
 * The app's MMS store, served by com.xiaomi.mms.providers.MmsProvider; a message is its id
 * appended to CONTENT_URI.
 */
public final class MessageContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsProvider");

    private MessageContract() {
    }
}
