/*
 * Maps file extensions to MIME types through a static table; lookups are case-sensitive and return
 * null for unlisted extensions.
 */
package mifx.miui.util;

import java.util.HashMap;
import java.util.Map;

public final class MimeTypes {

    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        // Image formats
        MIME_TYPES.put("mpo", "image/mpo");
    }

    public static String getMimeType(String extension) {
        return MIME_TYPES.get(extension);
    }
}
