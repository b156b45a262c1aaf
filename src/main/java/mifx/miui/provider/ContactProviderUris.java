/*
 * Builds the contacts-provider URIs once, in the static block, each derived from CONTENT_URI or
 * from another URI built before it. The private constructor blocks instances, and getLookupUri
 * combines the lookup URI with a key and an id.
 */
package mifx.miui.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.BaseColumns;

/**
 * All URIs sit under ContactsContract.AUTHORITY_URI, below the "contacts" path.
 */
public class ContactProviderUris implements BaseColumns {
    public static final Uri CONTENT_FILTER_URI;
    public static final Uri CONTENT_FREQUENT_URI;
    public static final Uri CONTENT_GROUP_URI;
    public static final Uri CONTENT_LOOKUP_URI;
    public static final Uri CONTENT_MULTI_VCARD_URI;
    public static final Uri CONTENT_STREQUENT_FILTER_URI;
    public static final Uri CONTENT_STREQUENT_URI;
    public static final Uri CONTENT_URI;
    public static final Uri CONTENT_VCARD_URI;

    static {
        CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts");
        CONTENT_LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");
        CONTENT_VCARD_URI = Uri.withAppendedPath(CONTENT_URI, "as_vcard");
        CONTENT_MULTI_VCARD_URI = Uri.withAppendedPath(CONTENT_URI, "as_multi_vcard");
        CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");
        CONTENT_STREQUENT_URI = Uri.withAppendedPath(CONTENT_URI, "strequent");
        CONTENT_FREQUENT_URI = Uri.withAppendedPath(CONTENT_URI, "frequent");
        // Nests under the strequent URI, giving contacts/strequent/filter, so it has to be built
        // after CONTENT_STREQUENT_URI.
        CONTENT_STREQUENT_FILTER_URI = Uri.withAppendedPath(CONTENT_STREQUENT_URI, "filter");
        CONTENT_GROUP_URI = Uri.withAppendedPath(CONTENT_URI, "group");
    }

    private ContactProviderUris() {
    }

    /**
     * The key is appended as an already-encoded segment and the id then added as the last segment;
     * id 42 with key "abc" gives .../contacts/lookup/abc/42.
     */
    public static Uri getLookupUri(long contactId, String lookupKey) {
        return ContentUris.withAppendedId(
                Uri.withAppendedPath(CONTENT_LOOKUP_URI, lookupKey), contactId);
    }
}
