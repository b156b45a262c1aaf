/*
 * Exposes the contacts-provider profile URIs, built once in the static block, in a class that
 * cannot be instantiated.
 */
package mifx.miui.provider;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.BaseColumns;

public final class ProfileUris implements BaseColumns {
    public static final Uri CONTENT_RAW_CONTACTS_URI;
    public static final Uri CONTENT_URI;
    public static final Uri CONTENT_VCARD_URI;

    static {
        // Paths go under ContactsContract.AUTHORITY_URI: profile, profile/as_vcard and profile/raw_contacts.
        CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "profile");
        // Must follow the CONTENT_URI assignment, since both derived URIs append to it.
        CONTENT_VCARD_URI = Uri.withAppendedPath(CONTENT_URI, "as_vcard");
        CONTENT_RAW_CONTACTS_URI = Uri.withAppendedPath(CONTENT_URI, "raw_contacts");
    }

    private ProfileUris() {
    }
}
