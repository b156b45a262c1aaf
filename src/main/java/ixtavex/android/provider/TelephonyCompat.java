package ixtavex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;

/**
 * Telephony calls in the argument order of the dual-SIM code, which passes the SIM slot last.
 */
public final class TelephonyCompat {
    private TelephonyCompat() {
    }

    /**
     * Inserts the SMS tagged with the subscription of the SIM in the given slot.
     */
    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body,
            String subject, Long date, boolean read, boolean deliveryReport, long threadId, int slotId) {
        return Telephony.Sms.addMessageToUri(SubscriptionManager.getSubscriptionId(slotId), resolver,
                uri, address, body, subject, date, read, deliveryReport, threadId);
    }
}
