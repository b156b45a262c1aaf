package mifx.miui.provider;

import android.net.Uri;

/**
 * The finance messages, served by com.xiaomi.mms.providers.FinanceProvider; "report" under it
 * holds the bill reports.
 */
public final class FinanceContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.FinanceProvider");

    private FinanceContract() {
    }
}
