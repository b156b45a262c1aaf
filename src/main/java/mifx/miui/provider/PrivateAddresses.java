/*
 * Holds the content URI of the private-addresses table in the MmsSms provider.
 */
package mifx.miui.provider;

import android.net.Uri;

public interface PrivateAddresses {
    Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/private-addresses");
}
