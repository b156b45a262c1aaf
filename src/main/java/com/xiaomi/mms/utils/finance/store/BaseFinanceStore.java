/*
 * Holds the Context that the finance stores use for provider and file access.
 */
package com.xiaomi.mms.utils.finance.store;

import android.content.Context;

public abstract class BaseFinanceStore {
    protected Context mContext;

    public BaseFinanceStore(Context context) {
        mContext = context;
    }
}
