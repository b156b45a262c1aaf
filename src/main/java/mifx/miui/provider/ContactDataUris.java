/*
 * Exposes the contacts provider data table URI, built as the data path under
 * ContactsContract.AUTHORITY_URI, in a class that cannot be instantiated.
 */
package mifx.miui.provider;

import android.net.Uri;
import android.provider.ContactsContract;

public final class ContactDataUris implements BaseContactColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
            "data");

    private ContactDataUris() {
    }
}
