/*
 * Integer constants 0, 1 and 2 for head, middle and tail positions.
 */
package com.android.mms.ui;

public class CtsPositionType {
    public static final int CTS_POSITION_TYPE_HEAD = 0;
    public static final int CTS_POSITION_TYPE_MIDDLE = 1;
    public static final int CTS_POSITION_TYPE_TAIL = 2;
}
