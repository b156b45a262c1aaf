package com.miui.antispam.firewall;

import android.net.Uri;

/**
 * The legacy anti-spam provider's keywords, column data.
 */
public final class KeywordUris {
    public static final Uri CONTENT_URI = Uri.parse("content://antispam/keyword");

    private KeywordUris() {
    }
}
