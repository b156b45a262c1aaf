package ixtavex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;

public class TelephonyCompat {

    /**
     * Inserts an SMS as Telephony.Sms.addMessageToUri does, tagged with the subscription of the
     * SIM in the given slot.
     */
    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
            String body, String subject, Long date, boolean read, boolean deliveryReport,
            long threadId, int slotId) {
        return Telephony.Sms.addMessageToUri(SubscriptionManager.getSubscriptionId(slotId),
                resolver, uri, address, body, subject, date, read, deliveryReport, threadId);
    }
}
