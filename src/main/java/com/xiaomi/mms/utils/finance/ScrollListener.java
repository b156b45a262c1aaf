/*
 * Callback that receives four integer values when a scroll change is reported.
 */
package com.xiaomi.mms.utils.finance;

public interface ScrollListener {
    void onScrollChanged(int i, int i2, int i3, int i4);
}
