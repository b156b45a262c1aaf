/*
 * Defines the data status content URI, alongside the standard BaseColumns column names.
 */
package mifx.miui.provider.yellowpage;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DataStatusContract extends BaseColumns {
    public static final Uri DATA_STATUS_URI = Uri.parse("content://com.miui.mmslite.yellowpage/data_status");
}
