/*
 * Integer constants 0, 1 and 2 for the character-type options.
 */
package com.android.mms.ui;

public class CtsCharacterType {
    public static final int CTS_CHARCTER_TYPE_AUTO = 0;
    public static final int CTS_CHARCTER_TYPE_FIVE = 1;
    public static final int CTS_CHARCTER_TYPE_SEVEN = 2;
}
