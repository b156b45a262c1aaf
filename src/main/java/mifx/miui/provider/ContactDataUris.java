package mifx.miui.provider;

import android.net.Uri;

/**
 * The private constructor leaves this as a holder for the URI.
 */
public final class ContactDataUris implements BaseContactColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderAuthority.AUTHORITY_URI,
            "data");

    private ContactDataUris() {
    }
}
