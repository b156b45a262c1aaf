/*
 * Collects extra contacts-provider URIs as interface constants, so implementing or importing this
 * interface gives direct access to them; half derive from a spelled-out contacts base and half
 * from the platform authority constant.
 */
package mifx.miui.provider;

import android.net.Uri;
import android.provider.ContactsContract;

public interface ContactExtraUris {
    /**
     * This base spells out the com.android.contacts authority; the URIs below take it from
     * ContactsContract.AUTHORITY_URI.
     */
    Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts");
    Uri GROUP_ID_URI = Uri.withAppendedPath(CONTENT_URI, "group_id");
    Uri GROUP_IDS_URI = Uri.withAppendedPath(CONTENT_URI, "group_ids");
    Uri ACCOUNT_NOT_GROUP_URI = Uri.withAppendedPath(CONTENT_URI, "account_not_group");
    Uri ACCOUNT_URI = Uri.withAppendedPath(CONTENT_URI, "account");
    /**
     * withAppendedPath appends the path already encoded, so the slash in
     * "contacts/recent_contacts" stays a separator and yields two path segments.
     */
    Uri RECENT_CONTACTS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
            "contacts/recent_contacts");
    Uri ACCOUNT_COUNT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
            "contacts/account_count");
    Uri MIGRATE_CONTACTS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
            "contacts/migrate_contacts");
}
