package com.miui.antispam.firewall;

import android.net.Uri;

/**
 * The legacy anti-spam provider's numbers: number, display_number, notes, state, isdisplay, and
 * type "1" for the blacklist or "2" for the whitelist.
 */
public final class BlacklistUris {
    public static final Uri CONTENT_URI = Uri.parse("content://antispam/phone_list");

    private BlacklistUris() {
    }
}
