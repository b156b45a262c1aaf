package ixtavex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Telephony;

/**
 * Telephony calls in the argument order of the dual-SIM code, which passes the SIM slot last.
 */
public final class TelephonyCompat {
    private TelephonyCompat() {
    }

    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body,
            String subject, Long date, boolean read, boolean deliveryReport, long threadId, int slotId) {
        return Telephony.Sms.addMessageToUri(slotId, resolver, uri, address, body, subject, date, read,
                deliveryReport, threadId);
    }
}
