/*
 * Holds the content URI of the custom locations table in the mmslite_telocation provider.
 */
package mifx.miui.provider;

import android.net.Uri;

public class CustomLocations {
    public static final Uri CUSTOM_LOCATIONS_URI = Uri
            .parse("content://mmslite_telocation/customlocations");
}
