/*
 * Declares an empty column interface that adds nothing beyond BaseColumns.
 */
package com.xiaomi.mms.providers;

import android.provider.BaseColumns;

public interface MmsSmsColumns2 extends BaseColumns {
    
}
