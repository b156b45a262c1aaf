package mifx.miui.provider;

import android.net.Uri;

/**
 * The firewall provider's threads of blocked messages, with their message and unread counts.
 */
public final class FirewallProvider {
    public static final Uri BLOCKED_THREADS_URI = Uri.parse("content://mmslite_firewall/blocked_threads");

    private FirewallProvider() {
    }
}
