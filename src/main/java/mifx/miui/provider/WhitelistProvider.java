package mifx.miui.provider;

import android.net.Uri;

/**
 * Numbers never blocked, in the firewall provider: column "number"; a number appended to the URI
 * looks it up.
 */
public final class WhitelistProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://mmslite_firewall/whitelist");

    private WhitelistProvider() {
    }
}
