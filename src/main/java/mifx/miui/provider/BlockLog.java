package mifx.miui.provider;

import android.net.Uri;

/**
 * What the firewall blocked: columns "type" (1 for a message) and "read".
 */
public final class BlockLog {
    public static final Uri CONTENT_URI = Uri.parse("content://mmslite_firewall/log");

    private BlockLog() {
    }
}
