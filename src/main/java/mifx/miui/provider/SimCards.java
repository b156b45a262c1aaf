/*
 * Holds the content URI of the sim-cards table in the MmsSms provider.
 */
package mifx.miui.provider;

import android.net.Uri;

public final class SimCards {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.xiaomi.mms.providers.MmsSmsProvider/sim-cards");
}
