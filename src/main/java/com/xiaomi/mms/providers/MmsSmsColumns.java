/*
 * Marker interface exposing only the inherited BaseColumns _ID and _COUNT names.
 */
package com.xiaomi.mms.providers;

import android.provider.BaseColumns;

public interface MmsSmsColumns extends BaseColumns {
}
