package mifx.miui.provider;

import android.net.Uri;

/**
 * The private (hidden) SMS messages of the app's SMS provider.
 */
public interface PrivacyMessages {
    Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.SmsProvider/privacy");
}
