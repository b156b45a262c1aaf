/*
 * Empty interface that only inherits the standard _ID and _COUNT column names from BaseColumns.
 */
package mifx.miui.provider;

import android.provider.BaseColumns;

public interface BaseContactColumns extends BaseColumns {
}
