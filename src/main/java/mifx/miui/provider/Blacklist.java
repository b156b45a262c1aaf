/*
 * Holds the firewall blacklist content URI; ContactFilter appends a phone number or a row id to it
 * to look up and delete entries.
 */
package mifx.miui.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Blacklist implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://mmslite_firewall/blacklist");
}
